package io.unico.sdk.capture

/** A device error reported to a capture callback; its users read no members of it. */
class DeviceError

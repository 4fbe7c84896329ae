package io.unico.sdk.capture

/** An update of the capture; its users read no members of it. */
class CaptureUpdate

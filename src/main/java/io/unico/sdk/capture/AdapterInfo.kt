package io.unico.sdk.capture

/** The adapter part of a [CaptureData]; its users read no members of it. */
class AdapterInfo

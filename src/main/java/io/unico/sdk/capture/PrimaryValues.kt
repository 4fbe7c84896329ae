package io.unico.sdk.capture

/** The first two values [CaptureDecoder] reads from the server's response. */
data class PrimaryValues(val first: String, val second: String)

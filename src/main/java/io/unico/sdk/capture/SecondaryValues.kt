package io.unico.sdk.capture

/** The last two values [CaptureDecoder] reads from the server's response. */
data class SecondaryValues(val third: String, val fourth: String)

package io.unico.sdk.capture

/** A value handed to [ValueEncoder], with the way to encode it. */
data class EncodeInput(val value: String, val mode: EncodeMode)

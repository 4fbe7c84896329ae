package io.unico.sdk.capture

/** The result code an activity ended with. */
data class ActivityResultCode(val value: Int)

package io.unico.sdk.capture

/** The SDK compatibility part of a capture trace; [CaptureTraceCollector] leaves both values unset. */
data class SdkCompatibility(
    val first: Any?,
    val second: Any?,
)

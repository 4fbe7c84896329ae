package io.unico.sdk.capture

/** The environment part of a capture trace; [CaptureTraceCollector] leaves all three values unset. */
data class EnvironmentInfo(
    val first: Any?,
    val second: Any?,
    val third: Any?,
)

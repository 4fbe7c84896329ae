package io.unico.sdk.capture

/** The frame and the three sample groups that [StatusSummary] reports. */
class SampleSummary(
    val frame: CaptureFrame?,
    val primary: List<CaptureSample>?,
    val secondary: List<CaptureSample>?,
    val tertiary: List<CaptureSample>?
)

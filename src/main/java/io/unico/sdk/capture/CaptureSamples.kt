package io.unico.sdk.capture

/** A [CaptureRecord]'s samples in three groups, as [DefaultSessionReporter] reads them. */
class CaptureSamples(
    private val primary: List<CaptureSample>?,
    private val secondary: List<CaptureSample>?,
    private val tertiary: List<CaptureSample>?
) {
    fun primary(): List<CaptureSample>? = primary
    fun secondary(): List<CaptureSample>? = secondary
    fun tertiary(): List<CaptureSample>? = tertiary
}

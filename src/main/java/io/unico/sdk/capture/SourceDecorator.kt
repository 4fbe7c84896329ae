package io.unico.sdk.capture

/** Wraps a [CaptureSource] when the source decoration feature is on ([CaptureSourceResolver]). */
interface SourceDecorator {
    fun decorate(source: CaptureSource): CaptureInput
}

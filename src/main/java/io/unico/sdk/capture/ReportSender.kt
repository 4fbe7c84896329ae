package io.unico.sdk.capture

/** Submits a [CaptureReport]; null when no answer came. No file shows how it is sent. */
interface ReportSender {
    fun submit(report: CaptureReport): Boolean?
}

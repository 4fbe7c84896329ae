package io.unico.sdk.capture

/** Looked up in the registry by [StyleInitializer]; [CaptureFormatter] formats a description's style with it. */
interface StyleFormatter {
    fun format(description: CaptureDescription): String
}

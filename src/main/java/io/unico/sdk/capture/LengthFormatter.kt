package io.unico.sdk.capture

/** Looked up in the registry by [LengthInitializer]; [CaptureFormatter] formats a description's length with it. */
interface LengthFormatter {
    fun format(description: CaptureDescription): String
}

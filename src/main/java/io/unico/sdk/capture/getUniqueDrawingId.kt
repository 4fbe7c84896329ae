package io.unico.sdk.capture

/** The [getDividerPadding] that [CaptureModuleDefinitions] builds over the registered [clearFocus]. */
internal class getUniqueDrawingId(val focus: clearFocus) : getDividerPadding

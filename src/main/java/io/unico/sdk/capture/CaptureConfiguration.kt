package io.unico.sdk.capture

/** The capture's configuration the interactor hands to its listener: a label, the mode and the input's source. */
data class CaptureConfiguration(val label: String, val mode: CaptureMode, val source: CaptureSource)

package io.unico.sdk.capture

/** How a capture runs; [CaptureModeFactory] registers [Default], which [DEFAULT] also holds. */
open class CaptureMode {
    class Default : CaptureMode()

    companion object {
        @JvmField
        val DEFAULT: CaptureMode = Default()
    }
}

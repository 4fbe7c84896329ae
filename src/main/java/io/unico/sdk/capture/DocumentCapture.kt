package io.unico.sdk.capture

/**
 * A document capture: [readyValue] is what the document opener's `onReady` is told once the camera
 * has opened (CaptureReadyCallback). What the value is depends on the capture that implements this.
 */
interface DocumentCapture {
    fun readyValue(): String

    companion object {
        @JvmStatic
        fun readyValue(capture: DocumentCapture): String = capture.readyValue()
    }
}

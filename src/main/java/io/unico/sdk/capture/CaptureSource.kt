package io.unico.sdk.capture

/** Where a capture's input comes from; the interactor's configuration uses [DEFAULT]. */
open class CaptureSource : CaptureInput {
    class Default : CaptureSource()

    companion object {
        @JvmField
        val DEFAULT: CaptureSource = Default()
    }
}

package io.unico.sdk.capture

/** Where a capture's input comes from; the interactor's configuration uses [DEFAULT]. */
open class CaptureSource : CaptureInput {
    /** The picture's bytes (CaptureUploadRepository); a plain source such as [DEFAULT] holds none. */
    open fun capture(): ByteArray = throw UnsupportedOperationException("this capture source holds no picture")

    class Default : CaptureSource()

    companion object {
        @JvmField
        val DEFAULT: CaptureSource = Default()
    }
}

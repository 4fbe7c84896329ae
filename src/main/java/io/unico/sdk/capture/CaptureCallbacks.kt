package io.unico.sdk.capture

/**
 * What the face scan screen (FaceTecActivity) reports to whoever started it: the capture's end
 * (result, the session's data, then [onDone] to close the screen), the screen's end, the
 * processing's state, and the request to encrypt a session's result. Built plain (as
 * CaptureFacadeProvider does), it listens to nothing: the screen closes at the capture's end and
 * nothing is encrypted.
 */
open class CaptureCallbacks {
    open fun onCaptureFinished(result: CaptureResult, payload: GeolocationInfo?, onDone: () -> Unit = {}) {
        onDone()
    }

    open fun onDestroyed() {}

    open fun onPredict(predicted: Boolean) {}

    open fun getEncrypted(request: EncryptionRequest, callback: EncryptedCallback) {
        callback.onEncrypted(null)
    }
}

package io.unico.sdk.capture

/**
 * What the face scan screen (FaceTecActivity) reports to whoever started it: the capture's end
 * (result, the session's data, then [onDone] to close the screen), the screen's end, the
 * processing's state, and the request to encrypt a session's result.
 */
interface CaptureCallbacks {
    fun onCaptureFinished(result: CaptureResult, payload: GeolocationInfo?, onDone: () -> Unit = {})

    fun onDestroyed()

    fun onPredict(predicted: Boolean)

    fun getEncrypted(request: EncryptionRequest, callback: EncryptedCallback)
}

package io.unico.sdk.capture

/** Told how the selfie screen started for a [CaptureFrame] went (FrameCaptureCallback forwards to it). */
interface CaptureFrameListener {
    fun onSuccess(result: CaptureResult)
    fun onStatus(status: CaptureStatus)
    fun onError(code: Int, description: String)
    fun onEvent(event: CaptureEvent)
    fun onSuccessWithAction(result: CaptureResult, action: () -> Unit)
}

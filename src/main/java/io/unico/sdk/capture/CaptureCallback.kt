package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

interface CaptureCallback : CameraBioManager {
    fun onStatusChanged(it: Boolean) {}
    fun onDeviceError(context: CaptureStatus, deviceError: DeviceError, onCloseFunc: () -> Unit) {}
    fun onFinished(finishedReason: CaptureStatus, error: ErrorInfo) {}
    override fun onError(error: ErrorBio)
    fun onResultReady(result: CaptureResult)
    fun onCaptured(result: CaptureResult)
    fun onClosed()
    override fun onTimeout()
    fun onCaptureConfirmed(result: CaptureResult, action: () -> Unit)
    fun onCancelled()

    /** The selfie screen's picture, as a result with no liveness flags (none are taken on this screen). */
    override fun onSuccess(result: SelfieResult, close: () -> Unit) {
        onCaptureConfirmed(CaptureResult.Liveness(result.base64, null, null, null, null, null, null), close)
    }

    override fun onUserCancel() {
        onCancelled()
    }

    /** The screen now shows its capture button; the callback has nothing to tell of it. */
    override fun onSwitchToManualCapture() {}
}

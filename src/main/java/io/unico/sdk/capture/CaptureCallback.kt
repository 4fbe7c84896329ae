package io.unico.sdk.capture

interface CaptureCallback {
    fun onStatusChanged(it: Boolean)
    fun onDeviceError(context: CaptureStatus, deviceError: DeviceError, onCloseFunc: () -> Unit)
    fun onFinished(finishedReason: CaptureStatus, error: ErrorInfo)
}

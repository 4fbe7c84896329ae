package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

interface CaptureCallback {
    fun onStatusChanged(it: Boolean)
    fun onDeviceError(context: CaptureStatus, deviceError: DeviceError, onCloseFunc: () -> Unit)
    fun onFinished(finishedReason: CaptureStatus, error: ErrorInfo)
    fun onError(error: ErrorBio)
    fun onResultReady(result: CaptureResult)
}

package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

// The listener that ListenerFactory looks up in the ServiceLocator and ListenerHolder keeps;
// DefaultCaptureInteractor reports the capture's events to it, CaptureInitializer initializes it.
interface CaptureListener {
    fun initialize()
    fun onLocation(location: LocationInfo)
    fun onRemoteConfig(config: RemoteConfig)
    fun onClose()
    fun currentLabel(): String
    fun onError(error: ErrorBio)
    fun onCancel()
    fun onToken(token: String)
    fun onStop()
    fun onConfiguration(configuration: CaptureConfiguration): Boolean?
    fun onResult(result: CaptureResult)
    fun buildDocumentResult(side: DocumentSide, response: String?, stage: Boolean, mode: UnicoCheckCameraOpenerDocument): String
}

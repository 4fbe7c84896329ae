package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope

object CameraControllerSelector {

    fun create(params: CameraComponent.Params, scope: CoroutineScope, callbacks: CameraCallbacks, config: OzConfig = OzLivenessSDK.config): CameraComponent.Controller =
            select(params, scope, callbacks, config)

    // The CameraX-based factory is used only when the config enables it
    private fun select(params: CameraComponent.Params, scope: CoroutineScope, callbacks: CameraCallbacks, config: OzConfig): CameraComponent.Controller =
            if (config.cameraXEnabled) {
                CameraXControllerFactory.create(params, scope, callbacks)
            } else {
                DefaultCameraControllerFactory.create(params, scope, callbacks)
            }
}

/*
 * Chooses which camera controller implementation backs a liveness view. The public entry point
 * fills in the SDK-wide config when none is given, and the private selector passes the same view,
 * scope and callbacks to either the CameraX or the Camera2 factory.
 */
package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope

object CameraControllerSelector {

    /**
     * The default argument reads OzLivenessSDK.config on every call that omits it, so a change to
     * the global config affects later calls only.
     */
    fun create(params: LivenessContract.LivenessView, scope: CoroutineScope, callbacks: LaunchMode, config: OzConfig = OzLivenessSDK.config): LivenessContract.LivenessController =
            select(params, scope, callbacks, config)

    // The CameraX-based factory is used only when the config enables it
    private fun select(params: LivenessContract.LivenessView, scope: CoroutineScope, callbacks: LaunchMode, config: OzConfig): LivenessContract.LivenessController =
            if (config.cameraXEnabled) {
                CameraXController.setY(params, scope, callbacks)
            } else {
                // Any config with cameraXEnabled false, including the default, takes this branch.
                Camera2Controller.create(params, scope, callbacks)
            }
}

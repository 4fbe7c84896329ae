package io.unico.sdk.capture

import io.unico.liveness.sdk.core.LivenessResult

/** Hears how a liveness capture ended ([LivenessCaptureLauncher]); [onFinish] closes the screen. */
interface CaptureResultListener {
    fun onCaptureResult(result: LivenessResult, metadata: CaptureMetadata, onFinish: () -> Unit)
}

package io.unico.sdk.capture

/**
 * The capture facade onboarding's CaptureFacadeProvider builds: the registered [CaptureEngine]
 * and the [CaptureCallbacks] it reports through.
 */
class CaptureFacade(val engine: CaptureEngine, val callbacks: CaptureCallbacks)

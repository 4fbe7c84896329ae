package io.unico.sdk.capture

/** The [CaptureController] over the registered [CaptureEngine] (SelfieCaptureControllerSupplier builds it): the engine does each call. */
class DefaultCaptureController(val engine: CaptureEngine) : CaptureController by engine

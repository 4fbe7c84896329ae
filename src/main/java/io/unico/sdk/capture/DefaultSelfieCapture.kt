package io.unico.sdk.capture

/** The [SelfieCapture] over the registered [CaptureBackend]. */
class DefaultSelfieCapture(val backend: CaptureBackend) : SelfieCapture

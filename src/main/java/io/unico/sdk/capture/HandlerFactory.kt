package io.unico.sdk.capture

/** Supplies the [CaptureHandler] that [CaptureModule] registers: a [DefaultCaptureHandler]. */
internal object HandlerFactory : () -> CaptureHandler {
    override fun invoke(): CaptureHandler = DefaultCaptureHandler()
}

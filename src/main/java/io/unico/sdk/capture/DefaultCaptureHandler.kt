package io.unico.sdk.capture

/**
 * The [CaptureHandler] that [HandlerFactory] hands out: it keeps the last surface-listener and
 * focusability info handed to it (the info types have no members to act on).
 */
class DefaultCaptureHandler : CaptureHandler {
    var surfaceListener: SurfaceListenerInfo? = null
        private set
    var focusability: FocusabilityInfo? = null
        private set

    override fun handleSurfaceListener(info: SurfaceListenerInfo) {
        surfaceListener = info
    }

    override fun handleDescendantFocusability(info: FocusabilityInfo) {
        focusability = info
    }
}

package io.unico.sdk.capture

/** Hands out the [IntentListener] that [CaptureModule] registers. */
internal object ListenerSupplier : () -> IntentListener {
    override fun invoke(): IntentListener = IntentListener()
}

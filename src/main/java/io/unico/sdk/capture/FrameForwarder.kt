package io.unico.sdk.capture

internal class FrameForwarder(
    private val listener: OutcomeListener
) : (OutcomeError) -> Unit {
    override fun invoke(qrCode: OutcomeError) {
        listener.onError(qrCode)
    }
}

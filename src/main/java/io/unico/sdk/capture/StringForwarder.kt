package io.unico.sdk.capture

internal class StringForwarder(
    private val listener: OutcomeListener
) : (String) -> Unit {
    override fun invoke(path: String) {
        listener.onSuccess(path)
    }
}

package io.unico.sdk.capture

/** What the try-again button does ([TryAgainSuspendLambda] hands it to the Dorothy screen): starts [capture] anew. */
internal class TryAgainCallback(private val capture: LivenessCaptureController) : () -> Unit {
    override fun invoke() {
        capture.start()
    }
}

/*
 * Hands the fetched outcome's success and failure cases to the listener through StringForwarder
 * and FrameForwarder.
 */
package io.unico.sdk.capture

internal class FocusCollector(
    private val focus: Outcome<String>,
    private val listener: OutcomeListener
) {
    suspend fun collect() {
        focus.onSuccess(io.unico.sdk.capture.StringForwarder(listener))
            .onFailure(io.unico.sdk.capture.FrameForwarder(listener))
    }
}

/*
 * Wraps a HintDispatcher and forwards shouldDispatch to it unchanged.
 */
package io.unico.sdk.capture

internal class HintDispatcherWrapper(
        private val listener: HintDispatcher
) {
    fun shouldDispatch() = listener.shouldDispatch()
}

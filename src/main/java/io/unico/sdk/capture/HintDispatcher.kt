package io.unico.sdk.capture

/** Says whether a hint should be dispatched now. */
interface HintDispatcher {
    fun shouldDispatch(): Boolean
}

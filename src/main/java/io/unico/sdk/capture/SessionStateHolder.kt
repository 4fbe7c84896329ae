package io.unico.sdk.capture

/** Holds the current session state. */
interface SessionStateHolder {
    fun get(): SessionState?
    fun set(state: SessionState)
}

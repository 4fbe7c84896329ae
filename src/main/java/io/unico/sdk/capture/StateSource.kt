package io.unico.sdk.capture

/** Says whether the state is enabled. */
interface StateSource {
    fun isEnabled(): Boolean
}

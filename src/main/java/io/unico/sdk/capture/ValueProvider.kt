package io.unico.sdk.capture

/** Provides a value. */
interface ValueProvider {
    fun provide(): Any
}

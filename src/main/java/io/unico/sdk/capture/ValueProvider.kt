package io.unico.sdk.capture

/** Provides a value. */
interface ValueProvider {
    suspend fun provide(): Any
}

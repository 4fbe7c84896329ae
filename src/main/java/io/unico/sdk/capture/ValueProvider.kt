package io.unico.sdk.capture

/** Provides a value. */
interface ValueProvider {
    suspend fun provide(): Any

    /** The value kept under the request's key; null when there is none. No provider of this copy keeps values by key. */
    fun provide(request: ValueRequest): String? = null
}

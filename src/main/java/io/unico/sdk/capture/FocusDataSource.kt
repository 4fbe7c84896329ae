package io.unico.sdk.capture

/** Loads the result of a focus request. */
interface FocusDataSource {
    suspend fun load(): FocusResult
}

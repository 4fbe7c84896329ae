package io.unico.sdk.capture

/** Gives the access token (the interactor passes it to its listener). */
interface TokenProvider {
    suspend fun fetchToken(): Any?
}

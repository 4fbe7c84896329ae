package io.unico.sdk.capture

/** Gives the access token (the interactor passes it to its listener). */
interface TokenProvider {
    suspend fun fetchToken(): Any?

    /** The token for [key] ([CaptureRepositoryImpl.fetchSettings] sends it as a header). */
    suspend fun requestToken(key: String): CallResult<String>
}

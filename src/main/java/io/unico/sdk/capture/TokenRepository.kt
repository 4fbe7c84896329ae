package io.unico.sdk.capture

/** Fetches the token for a key ([RemoteCaptureDataSource] sends it as a header). */
interface TokenRepository {
    suspend fun fetchToken(key: String): Outcome<TokenResponse>
}

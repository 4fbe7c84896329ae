package io.unico.sdk.capture

/** Requests an access token with an authorization header. */
interface AccessTokenRepository {
    suspend fun requestAccessToken(authorizationHeader: String): Outcome<String>
}

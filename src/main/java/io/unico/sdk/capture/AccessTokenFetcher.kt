package io.unico.sdk.capture

/** Fetches an access token with an authorization header. */
interface AccessTokenFetcher {
    suspend fun fetchAccessToken(authorizationHeader: String): Outcome<String>
}

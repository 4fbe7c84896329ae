/*
 * Fetches an access token by passing the authorization header unchanged to
 * TokenRepository.requestAccessToken.
 */
package io.unico.sdk.capture

class AccessTokenFetcherImpl(private val repository: TokenRepository) : AccessTokenFetcher {

    override suspend fun fetchAccessToken(authorizationHeader: String) =
        repository.requestAccessToken(authorizationHeader)
}

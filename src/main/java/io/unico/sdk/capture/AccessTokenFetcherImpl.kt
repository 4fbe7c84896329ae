package io.unico.sdk.capture

class AccessTokenFetcherImpl(private val repository: AccessTokenRepository) : AccessTokenFetcher {

    override suspend fun fetchAccessToken(authorizationHeader: String) =
        repository.requestAccessToken(authorizationHeader)
}

package io.unico.sdk.capture

/**
 * Fetches the token for a key ([RemoteCaptureDataSource] sends it as a header). The fullest of the
 * token interfaces: the callers of [TokenProvider.requestToken] and [AccessTokenRepository] take it too.
 */
interface TokenRepository {
    suspend fun fetchToken(key: String): Outcome<TokenResponse>

    /**
     * The token for [key] in the form the callers of [TokenProvider.requestToken] take it
     * ([CaptureRepositoryImpl], [AuthorizedRequestRemoteSource]).
     */
    suspend fun requestToken(key: String): CallResult<String> =
        when (val result = fetchToken(key)) {
            is Outcome.Success -> CallResult.Success(result.value().token)
            is Outcome.Failure -> CallResult.Failure(CaptureException(result.reason().message ?: ""))
            else -> CallResult.Failure(CaptureException())
        }

    /** The token for an authorization header, as [AccessTokenRepository] gives it ([AccessTokenFetcherImpl]). */
    suspend fun requestAccessToken(authorizationHeader: String): Outcome<String> =
        when (val result = fetchToken(authorizationHeader)) {
            is Outcome.Success -> Outcome.Success(result.value().token)
            is Outcome.Failure -> Outcome.Failure(result.reason())
            else -> Outcome.Failure(FailureReason())
        }
}

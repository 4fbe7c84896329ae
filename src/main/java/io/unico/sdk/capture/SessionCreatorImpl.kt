/*
 * Creates a capture session by gathering device data, SDK data, a key and headers, mapping the
 * first three into a request, adding an identity from the access token, and storing the returned
 * session id.
 */
package io.unico.sdk.capture

internal class SessionCreatorImpl(
    private val dataSource: DeviceDataUseCase,
    private val dispatcher: AccessTokenUseCase,
    private val repository: SdkDataUseCase,
    private val mapper: KeyUseCase,
    private val stringResolver: HeadersProvider,
    private val requestMapper: SessionRequestMapper,
    private val sessionStorage: SessionStorage,
    private val sessionRepository: SessionRepository
) : SessionCreator {
    override suspend fun createSession(): SessionResponse {
        val mapped = dataSource.execute()
        val sdkData = repository.execute()
        val key = mapper.execute()
        val strings =
            stringResolver.getHeaders()

        val tokenResult = dispatcher.getAccessToken(null)
        val request = requestMapper.map(key, sdkData, mapped)

        // Without a token the session is requested with an empty value
        val identity = run {
            if (tokenResult is ApiResult.Success) {
                val token = tokenResult.getValue()
                // The token is passed through AccessToken.dispatch, and a non-String result would
                // throw ClassCastException.
                AccessToken.dispatch(arrayOf(token), -858084755, 858084755, System.identityHashCode(token)) as String
            } else ""
        }

        // The session id is saved as a side effect of also, and the response itself is returned.
        return sessionRepository.requestSession(strings, request, identity).also { val identity = it.sessionId(); sessionStorage.saveSessionId(identity) }
    }
}

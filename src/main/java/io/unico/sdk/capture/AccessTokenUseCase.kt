package io.unico.sdk.capture

/** Gets an access token, for [key] where one is given. */
interface AccessTokenUseCase {
    suspend fun getAccessToken(key: String?): ApiResult<AccessToken>
}

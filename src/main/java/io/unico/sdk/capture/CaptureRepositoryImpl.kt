package io.unico.sdk.capture

class CaptureRepositoryImpl(
    private val apiRequest: RequestBuilder,
    private val apiConfig: ApiConfig,
    private val tokenProvider: TokenProvider,
) : BaseRepository(), CaptureRepository {

    override suspend fun fetchSettings(s1: String): ApiResult<CaptureSettings> = safeApiCall {
        // The value obtained for the key goes out as a header, together with the keys of all features
        val file = ApiResults.valueOrThrow(tokenProvider.requestToken(s1))
        val photoUrl = apiRequest.baseUrl(apiConfig.baseUrl())
        val id = photoUrl.path("").headers(mapOf("" to file))
            .body(FeaturesRequestBody(CaptureFeature.values().map { it.key() }))
            .execute(CaptureSettings::class.java)
        id
    }

    companion object {
        @Deprecated("")
        const val LEGACY_KEY = ""

        @Deprecated("")
        const val LEGACY_NAME = ""
    }
}

package io.unico.sdk.capture

/**
 * The capture repository. Each constructor is one way the code builds it: over the request builder,
 * environment and token provider (the settings request), over a data source and a response mapper,
 * over a data source alone, or over a data source with the local (and settings) data sources.
 * A call needs the parts its constructor was given: fetchSettings and send the first three, the fetches
 * the data source (and the three-value fetch the mapper).
 */
internal class CaptureRepositoryImpl private constructor(
    private val apiRequest: RequestBuilder?,
    private val apiConfig: EnvironmentConfig?,
    private val tokenProvider: TokenRepository?,
    private val dataSource: CaptureDataSource?,
    private val mapper: Mapper<CaptureResponse, CaptureResult?>?,
    private val localSource: CaptureLocalDataSource?,
    private val settingsSource: CaptureSettingsDataSource?,
) : SafeCallHandler(), CaptureRepository {

    constructor(
        apiRequest: RequestBuilder,
        apiConfig: EnvironmentConfig,
        tokenProvider: TokenRepository,
    ) : this(apiRequest, apiConfig, tokenProvider, null, null, null, null)

    constructor(dataSource: CaptureDataSource, mapper: Mapper<CaptureResponse, CaptureResult?>) :
        this(null, null, null, dataSource, mapper, null, null)

    constructor(dataSource: CaptureDataSource) : this(null, null, null, dataSource, null, null, null)

    constructor(dataSource: CaptureDataSource, localSource: CaptureLocalDataSource) :
        this(null, null, null, dataSource, null, localSource, null)

    constructor(
        dataSource: CaptureDataSource,
        localSource: CaptureLocalDataSource,
        settingsSource: CaptureSettingsDataSource,
    ) : this(null, null, null, dataSource, null, localSource, settingsSource)

    override suspend fun fetchSettings(s1: String): CallResult<CaptureSettings> = safeCall {
        // The keys of all features go out as the body
        val id = authorizedRequest(s1)
            .body(FeaturesRequestBody(CaptureFeature.values().map { it.key() }))
            .execute(CaptureSettings::class.java)
        id
    }

    // The value obtained for the key goes out as a header, to the environment's server
    private suspend fun authorizedRequest(key: String): RequestBuilder {
        val file = ApiResults.valueOrThrow(tokenProvider!!.requestToken(key))
        val photoUrl = apiRequest!!.baseUrl(apiConfig!!.baseUrl())
        return photoUrl.path("").headers(mapOf("" to file))
    }

    override suspend fun fetch(first: String, second: String, third: String): Outcome<CaptureResult> {
        val response = dataSource!!.fetch(first, second, third)
        return if (response is Outcome.Success) {
            val result = mapper!!.map(response.value() as CaptureResponse)
            if (result != null) {
                Outcome.Success(result)
            } else {
                // An unmappable response is reported as a failure with a default error
                Outcome.Failure(FailureReason())
            }
        } else {
            Outcome.Failure((response as Outcome.Failure).reason())
        }
    }

    override suspend fun fetch(request: String?): Outcome<CaptureResponse?> =
        dataSource!!.load(request)

    override suspend fun send(input: String, payload: Any): kotlin.Result<CaptureResponse> = runCatching {
        // The payload goes out as the body
        authorizedRequest(input).body(payload).execute(CaptureResponse::class.java)
    }

    companion object {
        @Deprecated("")
        const val LEGACY_KEY = ""

        @Deprecated("")
        const val LEGACY_NAME = ""
    }
}

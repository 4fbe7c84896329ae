package io.unico.sdk.capture

public class RemoteCaptureDataSource(private val requestBuilder: RequestBuilder, private val tokenRepository: TokenRepository, private val environmentConfig: EnvironmentConfig, private val requestMapper: CaptureRequestMapper, private val featureToggle: FeatureToggle) : CaptureDataSource {

    override suspend fun create(identifier: String, primaryValue: String, secondaryValue: String): Outcome<CaptureResponse> {
        return try {
            val transform = tokenRepository.fetchToken(identifier).run {

                when (this) {
                    is TokenResult.Success -> {
                        this.value().token
                    }

                    else -> {
                        ""
                    }
                }
            }

            val geoFenceLatLng = CaptureCapability.values().map { it.code() }

            val setEid = CaptureRequest(
                identifier,
                primaryValue,
                secondaryValue,
                geoFenceLatLng,
            )

            val eid = requestMapper.map(
                setEid,
            )

            val attributes = requestBuilder.baseUrl(environmentConfig.baseUrl())
                .path(
                    path(),
                ).headers(
                    mapOf(
                        HEADER_NAME to HEADER_VALUE,
                        TOKEN_HEADER_NAME to transform,
                    ),
                )

            val response = send(
                attributes = attributes,
                idToken = eid,
            )

            // A missing response body is reported as a failure without a message.
            if (response != null) {
                Outcome.Success(
                    response,
                )
            } else {
                Outcome.Failure(
                    CaptureError(),
                )
            }
        } catch (e: RequestException) {
            Outcome.Failure(
                CaptureError(
                    message = e.message ?: "",
                ),
            )
        }
    }

    // The feature toggle selects which body and send call the request uses.
    private suspend fun send(attributes: RequestBuilder, idToken: CaptureRequestBody) = when {
        featureToggle.isEnabled(
            Feature.ALTERNATIVE_REQUEST,
        ) -> {

            attributes.alternativeBody(idToken)
            attributes.alternativePost(CaptureResponse::class.java)
        }

        else -> {
            attributes.body(idToken)
            attributes.post(CaptureResponse::class.java)
        }
    }

    private fun path(): String = if (featureToggle.isEnabled(Feature.ALTERNATIVE_REQUEST)) {
        ALTERNATIVE_PATH
    } else {
        DEFAULT_PATH
    }

    private companion object {
        const val ALTERNATIVE_PATH = ""
        const val DEFAULT_PATH = ""
        const val HEADER_NAME = ""
        const val HEADER_VALUE = ""
        const val TOKEN_HEADER_NAME = ""
    }
}

/*
 * Sends capture requests to the configured base URL and wraps each result in an Outcome. create
 * fetches a token for the identifier and builds a request body from the identifier, both values
 * and every CaptureFeature key. It then sends that body with the token header. load posts a single
 * value without a token. The ALTERNATIVE_REQUEST toggle picks the path and the body and post
 * calls. An IOException becomes a Failure carrying its message, while other exceptions propagate.
 */
package io.unico.sdk.capture

import java.io.IOException

internal class RemoteCaptureDataSource(private val requestBuilder: RequestBuilder, private val tokenRepository: TokenRepository, private val environmentConfig: EnvironmentConfig, private val requestMapper: CaptureRequestFactory, private val featureToggle: FeatureToggle) : CaptureDataSource {

    override suspend fun create(identifier: String, primaryValue: String, secondaryValue: String): Outcome<CaptureResponse> {
        return try {
            // A token outcome other than success does not stop the request; the token header is
            // sent with a blank value instead.
            val transform = tokenRepository.fetchToken(identifier).run {

                when (this) {
                    is Outcome.Success -> {
                        this.value().token
                    }

                    else -> {
                        ""
                    }
                }
            }

            // The keys of all CaptureFeature values, in enum order, are placed in the request
            // context.
            val geoFenceLatLng = CaptureFeature.values().map { it.key() }

            val setEid = RequestContext(
                identifier,
                primaryValue,
                secondaryValue,
                geoFenceLatLng,
            )

            val eid = requestMapper.create(
                setEid,
            )

            // Only the base URL, path and headers are set here; send attaches the body that
            // matches the toggle.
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
                    FailureReason(),
                )
            }
        } catch (e: IOException) {
            // Only IOException is turned into a Failure, and a null exception message becomes a
            // blank message.
            Outcome.Failure(
                FailureReason(
                    message = e.message ?: "",
                ),
            )
        }
    }

    /** The capture response for one captured value, sent as a [CaptureRequest] body to the same path. */
    override suspend fun load(request: String?): Outcome<CaptureResponse?> {
        return try {
            // A null request is posted as a blank value. Unlike create, this adds no token header
            // and always uses the plain body and post calls, although the path still follows the
            // toggle.
            val response = requestBuilder.baseUrl(environmentConfig.baseUrl())
                .path(path())
                .headers(mapOf(HEADER_NAME to HEADER_VALUE))
                .body(CaptureRequest(request ?: ""))
                .post(CaptureResponse::class.java)
            Outcome.Success(response)
        } catch (e: IOException) {
            Outcome.Failure(FailureReason(message = e.message ?: ""))
        }
    }

    // The feature toggle selects which body and send call the request uses.
    private suspend fun send(attributes: RequestBuilder, idToken: CaptureRequestBody) = when {
        featureToggle.isEnabled(
            FeatureKey.ALTERNATIVE_REQUEST,
        ) -> {

            attributes.alternativeBody(idToken)
            attributes.alternativePost(CaptureResponse::class.java)
        }

        else -> {
            attributes.body(idToken)
            attributes.post(CaptureResponse::class.java)
        }
    }

    /**
     * The toggle is read on every call, so each request uses the toggle state at that moment.
     */
    private fun path(): String = if (featureToggle.isEnabled(FeatureKey.ALTERNATIVE_REQUEST)) {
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

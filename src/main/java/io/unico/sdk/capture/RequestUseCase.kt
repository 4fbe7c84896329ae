/*
 * Builds parameters from a certificate file resource and returns the remote source's Outcome for
 * them unchanged.
 */
package io.unico.sdk.capture

class RequestUseCase(private val source: RemoteSource, private val parameterBuilder: ParameterBuilder) {
    suspend fun execute(certFileResource: String): Outcome<ResultPayload> {

        val headerDigest = parameterBuilder.build(certFileResource)

        return source.request(headerDigest)
    }
}

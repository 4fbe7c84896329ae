package io.unico.sdk.capture

/** Remote source that [RequestUseCase] asks with the built parameter. */
interface RemoteSource {
    suspend fun request(parameter: String): Outcome<ResultPayload>
}

package io.unico.sdk.capture

/** Sends [value] with the token for [key] as an authorized request ([AuthorizedRequestRemoteSource]). */
internal interface AuthorizedRequestSource {
    suspend fun send(key: String, value: String): CallResult<RequestResponse>
}

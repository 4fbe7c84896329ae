package io.unico.sdk.capture

/** Sends a [RequestPayload] and gives the response's JSON text. */
interface RequestClient {
    fun send(payload: RequestPayload): String
}

package io.unico.sdk.capture

/** Sends a JSON request and gives the response body, null when there is none. */
interface RequestListener {
    fun onRequest(request: JsonRequest): String?
}

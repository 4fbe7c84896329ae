package io.unico.sdk.capture

/** Fetches the response to a [CaptureRequest]. */
interface ResponseFetcher {
    suspend fun fetchResponse(request: CaptureRequest?): Outcome<TextResponse>
}

package io.unico.sdk.capture

/** Fetches the text answering a [CaptureRequest]. */
interface TextFetcher {
    suspend fun fetchText(request: CaptureRequest?): Outcome<String>
}

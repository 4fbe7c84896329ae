package io.unico.sdk.capture

class MappedTextFetcher(private val responseFetcher: ResponseFetcher) : TextFetcher {

    // Passes failures through unchanged and reduces a successful response to its text.
    override suspend fun fetchText(request: CaptureRequest?): Outcome<String> {
        return when (val result = responseFetcher.fetchResponse(request)) {
            is Outcome.Success -> Outcome.Success(result.value().text())
            is Outcome.Failure -> Outcome.Failure(result.reason())
            else -> throw IllegalStateException("an Outcome is a Success or a Failure")
        }
    }
}

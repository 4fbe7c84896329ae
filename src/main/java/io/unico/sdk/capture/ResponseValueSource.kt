package io.unico.sdk.capture

internal class ResponseValueSource(
    private val source: ResponseSource
) : StringResultSource {

    // Unwraps the payload value of a successful response, falling back to an empty string.
    override suspend fun fetch(
        documentNumber: String,
        documentCountry: String
    ): Outcome<String> = when (
        val faceResult = source.fetch(documentNumber, documentCountry)
    ) {
        is Outcome.Success -> Outcome.Success(
            (faceResult.value() as ValueResponse).payload?.value ?: ""
        )
        is Outcome.Failure -> Outcome.Failure(faceResult.reason())
        else -> throw IllegalStateException("an Outcome is a Success or a Failure")
    }
}

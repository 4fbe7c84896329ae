package io.unico.sdk.capture

internal class CaptureRepositoryImpl(private val dataSource: CaptureDataSource, private val mapper: CaptureResponseMapper) :
    CaptureRepository {

    override suspend fun fetch(first: String, second: String, third: String): Outcome<CaptureResult> {
        val response = dataSource.fetch(first, second, third)
        return if (response is Outcome.Success) {
            val result = mapper.map(response.value as CaptureResponse)
            if (result != null) {
                Outcome.Success(result)
            } else {
                // An unmappable response is reported as a failure with a default error
                Outcome.Failure(CaptureError())
            }
        } else {
            Outcome.Failure((response as Outcome.Failure).error)
        }
    }
}

package io.unico.sdk.capture

internal class CaptureRepositoryImpl(
    private val source: CaptureDataSource
) : CaptureRepository {
    override suspend fun fetch(request: String?): Outcome<CaptureResponse?> =
        source.load(request)
}

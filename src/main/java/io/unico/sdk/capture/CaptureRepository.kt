package io.unico.sdk.capture

/**
 * The capture repository the registry's providers build ([CaptureRepositoryImpl]): the capture
 * settings, a capture result for three values, a capture response for one request and the
 * response to a sent payload.
 */
interface CaptureRepository {
    suspend fun fetchSettings(s1: String): CallResult<CaptureSettings>

    suspend fun fetch(first: String, second: String, third: String): Outcome<CaptureResult>

    suspend fun fetch(request: String?): Outcome<CaptureResponse?>

    /** Sends [payload] for [input] and gives the server's capture response ([CaptureSubmitter]). */
    suspend fun send(input: String, payload: Any): kotlin.Result<CaptureResponse>
}

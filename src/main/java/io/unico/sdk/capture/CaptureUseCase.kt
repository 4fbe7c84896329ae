package io.unico.sdk.capture

/** The capture use case: loads a capture result for a best-face photo (LoadCaptureUseCase). */
interface CaptureUseCase {
    suspend fun load(photoBestFaceText: String): Outcome<CaptureResponse?>
}

package io.unico.sdk.capture

/**
 * Returns whatever the injected CaptureRepository's fetch yields for the given text, unchanged,
 * including its Outcome wrapper and any null response.
 */
class LoadCaptureUseCase(private val instrumentation: CaptureRepository) : CaptureUseCase {

	override suspend fun load(photoBestFaceText: String): Outcome<CaptureResponse?> {
		return instrumentation.fetch(photoBestFaceText)
	}
}

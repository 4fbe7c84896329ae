package io.unico.sdk.capture

class LoadCaptureUseCase(private val instrumentation: CaptureRepository) {

	suspend fun load(photoBestFaceText: String): Outcome<CaptureResponse> {
		return instrumentation.load(photoBestFaceText)
	}
}

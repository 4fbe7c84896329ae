package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/**
 * Turns a face scan session's result into a capture result ([outcomeOf]): a failure becomes
 * [CaptureResult.Error] with its code, a success the audit images and face scan by field name.
 */
class SessionResultMapper {
    fun map(result: FaceTecSessionResult?): CaptureResult = when (val outcome = outcomeOf(result)) {
        is SessionOutcome.Failure -> CaptureResult.Error(outcome.code)
        is SessionOutcome.Success -> CaptureResult.Fields(
            mapOf(
                "imagesBase64" to outcome.payload.imagesBase64,
                "faceScanB64" to outcome.payload.faceScanB64,
                "gestureB64" to outcome.payload.gestureB64
            )
        )
    }
}

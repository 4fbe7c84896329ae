package io.unico.liveness.facetec

import com.facetec.sdk.FaceTecSessionResult
import io.unico.sdk.capture.CapturePayload

internal class FaceTecActivity9(private val activity: FaceTecActivity) : (FaceTecSessionResult, CapturePayload) -> Unit {

    override fun invoke(result: FaceTecSessionResult, view: CapturePayload) {
        activity.onCaptureLivenessSuccess(result, view)
    }
}

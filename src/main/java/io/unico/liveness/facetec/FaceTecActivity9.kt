package io.unico.liveness.facetec

import com.facetec.sdk.FaceTecSessionResult
import io.unico.sdk.capture.CaptureView

internal class FaceTecActivity9(private val activity: FaceTecActivity) : (FaceTecSessionResult, CaptureView) -> Unit {

    override fun invoke(result: FaceTecSessionResult, view: CaptureView) {
        activity.onCaptureLivenessSuccess(result, view)
    }
}

package io.unico.liveness.facetec

internal class FaceTecActivity13(private val activity: FaceTecActivity) : Function0<Unit> {
    override fun invoke() {
        activity.onCaptureIntegrationsError()
    }
}

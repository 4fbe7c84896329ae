package io.unico.liveness.facetec

internal class FaceTecActivity10(private val activity: FaceTecActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}

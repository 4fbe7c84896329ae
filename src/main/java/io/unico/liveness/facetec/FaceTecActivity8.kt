package io.unico.liveness.facetec

internal class FaceTecActivity8(private val activity: FaceTecActivity) : (Boolean) -> Unit {

    override fun invoke(predicted: Boolean) {
        activity.onPredictCallback(predicted)
    }

}

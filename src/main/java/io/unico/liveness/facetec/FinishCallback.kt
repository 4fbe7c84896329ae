/*
 * Finishes the given FaceTecActivity when invoked, as a no-argument callback function.
 */
package io.unico.liveness.facetec

internal class FinishCallback(private val activity: FaceTecActivity) : Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}

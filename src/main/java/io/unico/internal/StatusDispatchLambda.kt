/*
 * Forwards each status to the listener on a background coroutine, so invoking this returns before
 * the listener runs.
 */
package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisListener
import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Dispatches a status update on the default dispatcher. */
internal class StatusDispatchLambda(
    private val listener: AnalysisListener,
) : (AnalysisStatus) -> Unit {
    override fun invoke(status: AnalysisStatus) {
        // Each call builds its own scope on a shared thread pool, so separate statuses may reach
        // the listener out of order.
        CoroutineScope(Dispatchers.Default).launch { listener.onStatusChange(status) }
    }
}

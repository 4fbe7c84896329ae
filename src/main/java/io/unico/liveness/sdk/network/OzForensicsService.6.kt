package io.unico.liveness.sdk.network

import android.content.SharedPreferences
import io.unico.internal.CallDispatcher
import io.unico.internal.ServiceHandle
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.network.model.AnalysesResponse
import kotlinx.coroutines.CoroutineScope

class OzForensicsService(
    private val config: OzConfig,
    private val nativeLib: NativeLibWrapper,
    private val scope: CoroutineScope,
    internal val today: ServiceHandle
) {

    private var prefs: SharedPreferences? = null

    /**
     * The listener may be null. The dispatcher's result is cast to Cancelable, so any other return
     * type throws ClassCastException here.
     */
    fun getAnalysis(sessionId: String, listener: StatusListener<AnalysesResponse>?): Cancelable {
        // Wrapping the fetch in a suspend lambda defers it until the dispatcher invokes it. Only
        // sessionId is captured at this point.
        val request: suspend () -> AnalysesResponse = { getAnalysisInternal(sessionId) }

        // The request is handed to the internal call dispatcher together with the scope and listener.
        return CallDispatcher.dispatch(
            arrayOf<Any?>(
                scope,
                request,
                listener,
                null,
                null,
                12,
                null
            ),
            -745227485,
            745227485,
            12
        ) as Cancelable
    }

    /**
     * prefs is read when the request runs, not when getAnalysis is called.
     */
    private suspend fun getAnalysisInternal(sessionId: String): AnalysesResponse {
        return OzgwClient.getAnalyses(config, sessionId, nativeLib, prefs)
    }

}

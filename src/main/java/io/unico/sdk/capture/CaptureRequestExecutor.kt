/*
 * Builds a request body off the caller's thread and passes it to a callback. execute launches work
 * on the work dispatcher, buildBody picks the liveness or preflight builder, and the result is
 * then handed to onComplete on the callback dispatcher.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CaptureRequestExecutor(
    private val workDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    fun execute(
        headers: Map<String, Any>,
        imageBase64: String,
        livenessData: LivenessData?,
        preflightData: PreflightData,
        onComplete: ResultCallback
    ) {
        // A fresh scope is made per call and not kept, so the caller gets no handle to cancel the
        // launched work.
        val mArg = CoroutineScope(workDispatcher)
        mArg.launch {
            // The body is built on the work dispatcher; only the callback runs on the callback dispatcher.
            val body = buildBody(headers, imageBase64, livenessData, preflightData)
            withContext(callbackDispatcher) {
                onComplete.invoke(body)
            }
        }
    }

    private fun buildBody(
        headers: Map<String, Any>,
        imageBase64: String,
        livenessData: LivenessData?,
        preflightData: PreflightData
    ): String {
        // Non-null liveness data wins, and imageBase64 and preflightData are then ignored.
        return if (livenessData != null) {
            LivenessBodyBuilder.build(headers, livenessData)
        } else {
            PreflightBodyBuilder.build(
                headers,
                imageBase64,
                preflightData
            )
        }
    }
}

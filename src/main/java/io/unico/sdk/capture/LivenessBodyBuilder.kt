package io.unico.sdk.capture

import com.google.gson.Gson

/**
 * Builds the JSON body of a liveness request (CaptureRequestExecutor): the headers' entries and the
 * liveness data under "livenessData", the name [CapturePayload] gives it.
 */
object LivenessBodyBuilder {
    fun build(headers: Map<String, Any>, livenessData: LivenessData): String =
        Gson().toJson(headers + ("livenessData" to livenessData))
}

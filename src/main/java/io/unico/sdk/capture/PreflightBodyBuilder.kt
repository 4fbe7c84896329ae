package io.unico.sdk.capture

import com.google.gson.Gson

/**
 * Builds the JSON body of a preflight request (CaptureRequestExecutor): the headers' entries, the
 * image (Base64) and the preflight data, named after the executor's parameters.
 */
object PreflightBodyBuilder {
    fun build(headers: Map<String, Any>, imageBase64: String, preflightData: PreflightData): String =
        Gson().toJson(headers + mapOf("imageBase64" to imageBase64, "preflightData" to preflightData))
}

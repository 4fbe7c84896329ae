/*
 * Serializes any payload to JSON with Gson, passes it to the listener as a request, and wraps the
 * reply, using an empty string when it is null.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

class JsonRequestSender(private val listener: RequestListener) {
    fun sendRequest(payload: Any): Any {
        val json = Gson().toJson(payload)

        val response = listener.onRequest(JsonRequest(json))
        return JsonResponse(response.orEmpty())
    }
}

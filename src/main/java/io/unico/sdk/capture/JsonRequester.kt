/*
 * Sends the envelope body's content and an image through RequestClient, then parses the returned
 * JSON into the requested type with Gson.
 */
package io.unico.sdk.capture

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonRequester(
    private val client: RequestClient
) {

    fun <T> request(response: BodyEnvelope, type: Class<T>, image: ImagePayload): T {
        val json = client.send(
            RequestPayload(response.body.content(), image = image)
        )
        return Gson().fromJson(json, TypeToken.getParameterized(type).type)
    }
}

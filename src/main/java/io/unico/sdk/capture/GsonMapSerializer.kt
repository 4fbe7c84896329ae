package io.unico.sdk.capture

import com.google.gson.Gson

internal class GsonMapSerializer : MapSerializer {

    /**
     * Serializa o mapa em JSON.
     */
    override fun serialize(values: Map<Any, Any>): String = Gson().toJson(values)
}

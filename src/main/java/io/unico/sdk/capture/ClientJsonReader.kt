/*
 * Reads the raw data for a call's descriptor path from the Reader and uses Gson to parse it into
 * the requested class.
 */
package io.unico.sdk.capture

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ClientJsonReader(
    private val source: Reader
) {

    fun <T> read(call: Call, javaClass: Class<T>): T? {
        val value = source.source(
            SourceRequest(call.descriptor().path())
        )
        return Gson().fromJson(
            value,
            TypeToken.getParameterized(javaClass).type
        )
    }
}

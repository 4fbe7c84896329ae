/*
 * Lets Gson read a SerializedType from a JSON string by matching an entry's value field; no match
 * gives null.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class SerializedTypeAdapter : TypeAdapter<SerializedType?>() {

    private fun findStop(reader: JsonReader?): SerializedType? {
        val value = reader?.nextString()
        return SerializedType.values().find { it.value == value }
    }

    override fun write(writer: JsonWriter?, value: SerializedType?) {}

    /**
     * Delegates to findStop, which takes the first enum entry whose value equals the read string.
     */
    override fun read(reader: JsonReader?): SerializedType? {
        return findStop(reader)
    }

}

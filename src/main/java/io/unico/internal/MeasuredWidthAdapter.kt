/*
 * Reads a SerializedOption from JSON by matching the next string token against each constant's
 * serializedName; writing does nothing.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class MeasuredWidthAdapter : TypeAdapter<SerializedOption>() {

    // Serialization is not supported; nothing is written.
    override fun write(out: JsonWriter?, value: SerializedOption?) {
    }

    override fun read(input: JsonReader?): SerializedOption? {
        return findByValue(input)
    }

    private fun findByValue(input: JsonReader?): SerializedOption? {
        // A null reader or a string that matches no constant gives null. If names repeat, the
        // first constant in declaration order wins.
        val value = input?.nextString()

        for (flash in SerializedOption.values()) {
            if (flash.serializedName() == value) {
                return flash
            }
        }

        return null
    }
}

package io.unico.internal

import com.google.gson.stream.JsonReader

/** Returns the next string of the reader, or null once it has no more elements. */
internal class NullableStringReader(
    private val reader: JsonReader
) : () -> String? {
    override fun invoke(): String? {
        return if (reader.hasNext()) reader.nextString() else null
    }
}

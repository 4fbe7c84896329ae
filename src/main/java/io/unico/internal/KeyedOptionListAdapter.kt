/*
 * Reads a JSON array element by element into KeyedOption values through StringDecoder and
 * EnumLookup; writing emits nothing.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class KeyedOptionListAdapter : TypeAdapter<List<KeyedOption?>>() {
    // Only reading is supported; nothing is written.
    override fun write(out: JsonWriter?, value: List<KeyedOption?>?) {
    }

    private fun readList(reader: JsonReader): List<KeyedOption?> {
        reader.beginArray()
        // The sequence ends at the reader's first null, when the array has no more elements;
        // toList drains it so endArray runs afterwards.
        return generateSequence(NullableStringReader(reader))
            .map(StringDecoder)
            .map(EnumLookup)
            .toList()
            .also {
                reader.endArray()
            }
    }

    override fun read(reader: JsonReader): List<KeyedOption?> {
        return readList(reader)
    }

}

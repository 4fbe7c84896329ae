/*
 * Gson adapter that reads a JSON array of strings into AnalysisType values through
 * AnalysisMatcher, dropping strings that it maps to null.
 */
package io.unico.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AnalysisListAdapter : TypeAdapter<List<AnalysisType>>() {

    override fun write(out: JsonWriter?, value: List<AnalysisType>?) {}

    override fun read(`in`: JsonReader) = `in`.readAnalyses()

    private fun JsonReader.readAnalyses() = beginArray().let {
        // The sequence is lazy and stops when the array has no next element, so toList must read
        // every element before endArray runs.
        val analyses = generateSequence { if (hasNext()) nextString() else null }
                .mapNotNull(AnalysisMatcher)
                .toList()
        endArray()
        analyses
    }

}

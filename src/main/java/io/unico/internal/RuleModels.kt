package io.unico.internal

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** How the results of a RuleSet's rules are combined. */
enum class UnionOperation {
    AND,
    OR
}

/** Reads a RuleSet's "union_operation" by name, case ignored; writes the name. */
class UnionOperationAdapter : TypeAdapter<UnionOperation>() {
    override fun write(out: JsonWriter, value: UnionOperation?) {
        if (value == null) out.nullValue() else out.value(value.name)
    }

    override fun read(reader: JsonReader): UnionOperation? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val name = reader.nextString()
        return UnionOperation.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}

/** One rule of a RuleSet ("rules"). */
class Rule

/** What a RuleSet does when its rules hold ("actions"). */
class RuleActions

/** One transformation of an OutputRule's output. */
class Transformation

/** The stages a FlowConfig enables ("stages"). */
class FlowStages

/** One capture setting of a FlowConfig ("capture"). */
class CaptureItem

/** Reads an OutputRule's "transformation": a list of transformations, or a single one. */
class TransformationListAdapter : TypeAdapter<List<Transformation>>() {
    private val gson = Gson()

    override fun write(out: JsonWriter, value: List<Transformation>?) {
        gson.toJson(gson.toJsonTree(value), out)
    }

    override fun read(reader: JsonReader): List<Transformation> {
        val element = JsonParser.parseReader(reader)
        return when {
            element.isJsonNull -> emptyList()
            element.isJsonArray -> element.asJsonArray.map { gson.fromJson(it, Transformation::class.java) }
            else -> listOf(gson.fromJson(element, Transformation::class.java))
        }
    }
}

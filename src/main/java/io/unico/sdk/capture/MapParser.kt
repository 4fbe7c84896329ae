package io.unico.sdk.capture

/** Parses a map into the value it describes. */
interface MapParser {
    fun parse(map: Map<*, *>): Any?
}

package io.unico.sdk.capture

/** An entry that can be written as a map of its fields. */
interface MappableEntry {
    fun toMap(): Map<String, Any?>
}

package io.unico.sdk.capture

/** Serializes a map into a string. */
interface MapSerializer {
    fun serialize(values: Map<Any, Any>): String
}

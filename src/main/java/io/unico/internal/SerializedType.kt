package io.unico.internal

/**
 * A value read by SerializedTypeAdapter: the JSON string is matched against each constant's [value]
 * (no match reads as null). The constants this copy of the code used are not known, so there are none.
 */
enum class SerializedType(val value: String)

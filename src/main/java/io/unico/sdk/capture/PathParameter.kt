package io.unico.sdk.capture

/** A value put in place of its "{name}" placeholder in a request path. */
class PathParameter(private val name: String, private val value: String) {
    fun name(): String = name
    fun value(): String = value
}

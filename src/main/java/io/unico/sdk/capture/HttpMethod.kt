package io.unico.sdk.capture

/** HTTP verbs, by the name the server expects. */
enum class HttpMethod {
    GET, POST, PUT, PATCH, DELETE;

    fun value(): String = name
}

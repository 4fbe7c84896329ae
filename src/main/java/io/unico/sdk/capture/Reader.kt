package io.unico.sdk.capture

/** Reads the JSON text stored for a request's path ([ClientJsonReader] parses it). */
interface Reader {
    fun source(request: SourceRequest): String?
}

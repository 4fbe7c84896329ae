package io.unico.sdk.capture

/** A request whose body is the given JSON text. */
class JsonRequest(val json: String)

package io.unico.sdk.capture

/** A store of objects by path. */
interface ObjectStore {
    fun read(path: String): Any?
    fun write(path: String, obj: Any)
}

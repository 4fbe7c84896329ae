package io.unico.sdk.capture

/** A store of values of any type by name. */
interface TypedStore {
    fun <T> get(name: String): T?
    fun <T> put(name: String, value: T)
}

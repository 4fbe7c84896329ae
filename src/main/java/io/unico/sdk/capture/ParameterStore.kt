package io.unico.sdk.capture

/** Values kept by key, of any type. */
interface ParameterStore {
    fun <T : Any> get(key: String): T?
    fun <T : Any> put(key: String, value: T?)
}

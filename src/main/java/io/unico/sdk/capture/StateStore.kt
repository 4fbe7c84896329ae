package io.unico.sdk.capture

/** A key-value store of state, built on every lookup by [StateFactory]. */
interface StateStore {
    fun put(key: String, value: Any?)

    fun get(key: String): Any?
}

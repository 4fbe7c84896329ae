package io.unico.sdk.capture

/** Stores settings by key. */
interface SettingsStore {
    fun get(key: String): Any?
    fun put(key: String, value: Any?)
}

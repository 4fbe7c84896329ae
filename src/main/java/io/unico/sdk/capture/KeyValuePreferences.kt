package io.unico.sdk.capture

/** Stored preferences of string values by key. */
interface KeyValuePreferences {
    fun save(key: String, value: String)
    fun load(key: String): String
}

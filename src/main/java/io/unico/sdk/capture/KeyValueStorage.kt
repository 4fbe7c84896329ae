package io.unico.sdk.capture

/** Stores values under keys; implemented by [SharedPreferencesService]. */
interface KeyValueStorage {
    fun save(entry: StorageEntry): Boolean

    fun clear(s: String)

    fun load(s: String): List<Any>?
}

package io.unico.sdk.capture

/** Keeps a list of keys. */
interface ValueStore {
    fun keys(): List<String>?
    fun setKeys(keys: List<String>): Boolean
    suspend fun read(): StoredValue
}

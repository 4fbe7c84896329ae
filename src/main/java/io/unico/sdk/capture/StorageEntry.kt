package io.unico.sdk.capture

/** One value to store under its key ([KeyValueStorage.save]). */
class StorageEntry(private val key: String, private val value: Any?) {
    fun getKey(): String = key

    fun getValue(): Any? = value
}

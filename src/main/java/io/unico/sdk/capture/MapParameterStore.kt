/*
 * Keeps parameter values in an in-memory map and a separately set key list. keys() returns only
 * what setKeys last stored, never the map's keys, and read() wraps that list.
 */
package io.unico.sdk.capture

/** Map-backed [ParameterStore] that also keeps a list of keys via [ValueStore]. */
class MapParameterStore : ParameterStore, ValueStore {

    private val values = mutableMapOf<String, Any>()
    private var keyList: List<String>? = null

    @Suppress("UNCHECKED_CAST", "AutoBoxing")
    override fun <T : Any> get(key: String): T? = values[key] as T?

    override fun <T : Any> put(key: String, value: T?) {
        // A null value is ignored, which leaves any earlier value under that key.
        value?.let { values[key] = it }
    }

    override fun keys(): List<String>? = keyList

    override fun setKeys(keys: List<String>): Boolean {
        keyList = keys; return true
    }

    override suspend fun read(): StoredValue = StoredValue(keyList)
}

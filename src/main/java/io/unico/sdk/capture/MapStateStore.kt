/*
 * Keeps each value in the map passed to the constructor, so every write lands in that same map.
 */
package io.unico.sdk.capture

/** [StateStore] kept in a map. */
class MapStateStore(private val values: MutableMap<String, Any?>) : StateStore {
    override fun put(key: String, value: Any?) {
        values[key] = value
    }

    override fun get(key: String): Any? = values[key]
}

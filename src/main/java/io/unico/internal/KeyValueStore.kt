package io.unico.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's small key-value store (licence key and flags, the installation id, flags noted about
 * the device such as an encoder that failed), kept in memory for the life of the process.
 * lookup takes (args = (key), first, second, third); code (first + second) 0 reads.
 */
object KeyValueStore {
    private val values = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun lookup(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
        when (first + second) {
            0 -> values[args[0] as String]
            else -> throw IllegalArgumentException("unknown KeyValueStore code")
        }

    @JvmStatic
    fun putAll(vararg pairs: Pair<String, Any?>) {
        for ((key, value) in pairs) {
            if (value == null) values.remove(key) else values[key] = value
        }
    }

    @JvmStatic
    fun readFlag(key: String): Boolean = values[key] as? Boolean ?: false
}

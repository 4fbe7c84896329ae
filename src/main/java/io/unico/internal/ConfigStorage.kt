package io.unico.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps configuration values as JSON text by key for the life of the process (OzConfig stores its
 * AB flags here and reads them back by key).
 */
internal object ConfigStorage {
    private val values = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun putAll(pairs: Array<out Pair<String, Any?>>) {
        pairs.forEach { (key, value) -> values[key] = MediaUtils.gson().toJson(value) }
    }

    // Code (first + second) 0 reads the JSON stored under args[0]; "{}" when nothing is stored.
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = when (first + second) {
        0 -> values[args[0] as String] ?: "{}"
        else -> throw IllegalArgumentException("unknown ConfigStorage dispatch code")
    }
}

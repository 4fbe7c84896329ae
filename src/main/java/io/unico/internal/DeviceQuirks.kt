package io.unico.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * Flags noted about this device while the SDK runs, by key (e.g. an encoder that failed, so the
 * camera records another way next time). Kept for the life of the process.
 */
internal object DeviceQuirks {
    private val flags = ConcurrentHashMap<String, Boolean>()

    @JvmStatic
    fun mark(key: String, value: Boolean) {
        flags[key] = value
    }

    @JvmStatic
    fun contains(key: String): Boolean = flags[key] == true
}

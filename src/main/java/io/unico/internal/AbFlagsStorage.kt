package io.unico.internal

import io.unico.liveness.sdk.customization.ABFlags

/** The AB flags in force; empty flags until the server sends some. */
internal object AbFlagsStorage {
    @Volatile
    private var flags: ABFlags = ABFlags()

    @JvmStatic
    fun save(value: ABFlags) {
        flags = value
    }

    @JvmStatic
    fun load(): ABFlags = flags
}

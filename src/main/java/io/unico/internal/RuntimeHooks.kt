package io.unico.internal

/**
 * Numbered runtime hooks that the guarded classes fire (BuildPropertiesCheck fires 204,
 * LicenseChecker 201). Keeps the last hook fired; nothing else listens.
 */
object RuntimeHooks {
    @Volatile
    var lastHook: Int = 0
        private set

    fun fire(id: Int) {
        lastHook = id
    }

    fun trigger(id: Int) = fire(id)
}

/** Numbered memory hooks (CredentialsRequest fires 200); keeps the last one fired. */
object MemoryHooks {
    @Volatile
    var lastHook: Int = 0
        private set

    fun trigger(id: Int) {
        lastHook = id
    }
}

/** Numbered signals (NoNetworkException sends 203); keeps the last one sent. */
object SignalDispatcher {
    @JvmStatic
    fun dispatch(code: Int) = RuntimeHooks.fire(code)
}

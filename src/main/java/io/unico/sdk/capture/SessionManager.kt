package io.unico.sdk.capture

import android.content.Context

/** The capture session's manager; createModule gives the module that registers its storage and clock. */
class SessionManager(private val context: Context) {

    fun createModule(storage: DeviceStorage, timeProvider: TimeProvider): DependencyModule =
        DependencyModule {
            ServiceLocator.register(DeviceStorage::class) { storage }
            ServiceLocator.register(TimeProvider::class) { timeProvider }
            ServiceLocator.register(SessionManager::class) { this }
        }
}

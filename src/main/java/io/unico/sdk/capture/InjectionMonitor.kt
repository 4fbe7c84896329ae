package io.unico.sdk.capture

/** Reports pairs of values to a [Listener]; [UnicoCheckLoaderloadSdkInjections15] compares them. */
object InjectionMonitor {
    fun interface Listener {
        fun onValues(left: Int, right: Int)
    }
}

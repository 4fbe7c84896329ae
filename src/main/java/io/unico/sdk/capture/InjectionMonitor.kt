package io.unico.sdk.capture

/** Reports pairs of values to a [Listener]; [InjectionFlagsProvider] compares them. */
object InjectionMonitor {
    fun interface Listener {
        fun onValues(left: Int, right: Int)
    }
}

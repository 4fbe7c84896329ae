package io.unico.sdk.capture

/** A module that registers its bindings in the registry when [register] runs ([StateStoreModule]). */
interface ClosedTransitionCoord {
    fun register()
}

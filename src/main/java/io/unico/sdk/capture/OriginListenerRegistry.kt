package io.unico.sdk.capture

/** Holds the listeners told of the capture's host platform (its CaptureOrigin). */
interface OriginListenerRegistry {
    fun listeners(): List<Listener>

    interface Listener {
        fun onOrigin(event: OriginEvent, origin: CaptureOrigin)
    }
}

package io.unico.sdk.capture

/** An [EventTarget] with attributes of its own, added to its entry ([extendedEventPayload]). */
interface ExtendedEventTarget : EventTarget {
    fun extraAttributes(): Map<String, Any>
}

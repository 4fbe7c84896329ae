package io.unico.sdk.capture

/** Hears events of the capture with their payload. */
interface Hook {
    fun onEvent(eventName: String, payload: HookPayload)
}

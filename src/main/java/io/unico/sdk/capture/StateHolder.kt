package io.unico.sdk.capture

// Keeps the current CaptureState; StateUpdateHandler hands it each new one.
interface StateHolder {
    fun update(state: CaptureState)
}

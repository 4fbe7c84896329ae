package io.unico.sdk.capture

/** A capture hint, which is active or not. */
interface CaptureHint {
    fun isActive(): Boolean
}

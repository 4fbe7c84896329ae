package io.unico.sdk.capture

/** The capture session's clock. */
class TimeProvider {
    fun now(): Long = System.currentTimeMillis()
}

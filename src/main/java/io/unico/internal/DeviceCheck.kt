package io.unico.internal

/** One device-state check run by DeviceCheckRunner; true when the checked condition is found. */
interface DeviceCheck {
    fun check(): Boolean

    fun isDetected(): Boolean = check()
}

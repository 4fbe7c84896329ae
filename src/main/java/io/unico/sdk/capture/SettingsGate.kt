package io.unico.sdk.capture

/** Tells whether a setting is switched on. */
interface SettingsGate {
    fun isEnabled(): Boolean
}

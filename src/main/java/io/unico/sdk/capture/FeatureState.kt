package io.unico.sdk.capture

/** State of a feature: its name and flags. */
interface FeatureState {
    fun name(): String
    fun isActive(): Boolean
    fun isEnabled(): Boolean
    fun isVisible(): Boolean
    fun isRequired(): Boolean
    fun isLocked(): Boolean
}

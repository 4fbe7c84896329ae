package io.unico.sdk.capture

/** Tells whether a feature is switched on. */
interface FeatureToggle {
    fun isEnabled(key: FeatureKey): Boolean
}

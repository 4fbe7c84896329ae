package io.unico.sdk.capture

/** Says whether a feature is enabled. */
interface FeatureCheck {
    fun isEnabled(): Boolean
}

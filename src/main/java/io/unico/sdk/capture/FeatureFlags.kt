package io.unico.sdk.capture

/** Tells whether a feature of the SDK is switched on. */
interface FeatureFlags {
    fun isEnabled(flag: FeatureFlag): Boolean
}

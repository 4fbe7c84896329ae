package io.unico.sdk.capture

/** Tells whether a feature of the SDK is switched on. */
interface FeatureFlags {
    fun isEnabled(flag: FeatureFlag): Boolean

    /** Whether the session flow is switched on ([SessionInitializer] runs it instead of a plain request). */
    fun isEnabled(): Boolean

    companion object {
        /** Whether [flag] is switched on, as the registered [FeatureFlags] tells. */
        @JvmStatic
        fun isFeatureEnabled(flag: FeatureFlag): Boolean = CaptureController.part(FeatureFlags::class.java).isEnabled(flag)
    }
}

package io.unico.sdk.capture

/** Tells whether a feature of the SDK is switched on. */
interface FeatureFlags {
    fun isEnabled(flag: FeatureFlag): Boolean

    /** Whether the session flow is switched on ([SessionInitializer] runs it instead of a plain request). */
    fun isEnabled(): Boolean

    companion object {
        /** The SDK's flags, for the static check; nothing sets them in this copy. */
        var current: FeatureFlags? = null

        @JvmStatic
        fun isFeatureEnabled(flag: FeatureFlag): Boolean = current!!.isEnabled(flag)
    }
}

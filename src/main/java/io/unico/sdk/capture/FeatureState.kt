package io.unico.sdk.capture

/** State of a feature: its name and flags. */
interface FeatureState {
    fun name(): String
    fun isActive(): Boolean
    fun isEnabled(): Boolean
    fun isVisible(): Boolean
    fun isRequired(): Boolean
    fun isLocked(): Boolean
    fun isSelected(): Boolean?

    companion object {
        /** The obfuscated code's static accessor: reads whether the feature in args[0] is selected. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as FeatureState).isSelected()
    }
}

package io.unico.internal

/** Resolves the video record settings of the AB flags; the member each dispatch code reaches is hidden. */
internal object ABFlagsRecordSettingsResolution {
    // Code (first + second) 0 is called at SDK start with no arguments; its work is hidden in this copy.
    @JvmStatic
    fun dispatch(args: Array<out Any?>, first: Int, second: Int, third: Int): Any? = when (first + second) {
        0 -> null
        else -> throw IllegalArgumentException("unknown ABFlagsRecordSettingsResolution dispatch code")
    }
}

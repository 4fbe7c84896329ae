package io.unico.sdk.capture

/**
 * The colors of a capture theme that FaceTecCustomizer applies to the FaceTec screens; 0 means
 * "not set".
 */
interface CaptureTheme {
    fun backgroundColor(): Int
    fun ovalStrokeColor(): Int
    fun ovalProgressColor(): Int
    fun foregroundColor(): Int
    fun feedbackBackgroundColor(): Int
    fun buttonBackgroundColor(): Int
    fun buttonTextColor(): Int

    companion object {
        /** The obfuscator's outlined accessor: FaceTecCustomizer reads the theme's background color through it. */
        @JvmStatic
        fun dispatch(args: Array<Any>, key: Int, inverseKey: Int, identityHash: Int): Any =
            (args[0] as CaptureTheme).backgroundColor()
    }
}

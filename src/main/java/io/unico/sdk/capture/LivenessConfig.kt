package io.unico.sdk.capture

/** The face scan screen's settings (FaceTecActivity.start): token, colours, session data. */
interface LivenessConfig {
    fun getToken(): String?

    fun getBackgroundColor(): Int

    fun getProgressColor(): Int

    fun getSessionData(): Int

    fun getCustomData(): String?

    companion object {
        /** The obfuscated accessor call: reads the progress bar colour of args[0]. */
        fun dispatch(args: Array<Any?>, key: Int, check: Int, identity: Int): Any =
            (args[0] as LivenessConfig).getProgressColor()
    }
}

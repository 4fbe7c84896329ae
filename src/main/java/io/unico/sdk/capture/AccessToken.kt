package io.unico.sdk.capture

/** An access token; its value is read through the obfuscated code's static accessor [dispatch]. */
class AccessToken(private val value: String) {
    companion object {
        /** Reads the value of the token in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as AccessToken).value
    }
}

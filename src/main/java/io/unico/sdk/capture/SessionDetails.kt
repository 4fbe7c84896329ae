package io.unico.sdk.capture

/** A session's details, mapped to a [SessionRequestBody] by [SessionRequestMapper]. */
interface SessionDetails {
    val id: String?
    val name: String?
    val expirationDate: String?
    val category: String?
    val isVisible: Boolean?
    val location: String?

    fun isActive(): Boolean?

    companion object {
        /** The obfuscated code's static accessor: reads whether the session in args[0] is active. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as SessionDetails).isActive()
    }
}

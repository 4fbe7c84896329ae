package io.unico.sdk.capture

/** A value of the capture, read as text ([outcomeText]). */
interface CaptureValue {
    fun text(): String?

    companion object {
        /** The obfuscated code's static accessor: reads the text of the value in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as CaptureValue?)?.text()
    }
}

package io.unico.sdk.capture

/** Where a capture was taken, as tracked by [TrackingResultListener]. */
interface LocationReport {
    fun sessionId(): String?
    fun timestamp(): String?
    fun provider(): String?
    fun accuracy(): Float?
    fun coordinates(): Coordinates

    interface Coordinates {
        fun latitude(): Double
        fun longitude(): Double
    }

    companion object {
        /** The obfuscated code's static accessor: reads the session id of the report in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as LocationReport).sessionId()
    }
}

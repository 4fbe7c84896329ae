package io.unico.sdk.capture

/** What the device checks found, as tracked by [TrackingResultListener]; null where not known. */
interface DeviceReport {
    fun isRooted(): Boolean?
    fun isEmulator(): Boolean?
    fun isDebuggerAttached(): Boolean?
    fun isDeveloperOptionsEnabled(): Boolean?
    fun isAdbEnabled(): Boolean?
    fun isHooked(): Boolean?
    fun isVirtualSpace(): Boolean?
    fun isScreenCaptured(): Boolean?
    fun isMockLocation(): Boolean?
    fun sessionId(): String?
    fun timestamp(): String?

    companion object {
        /** The obfuscated code's static accessor: key + check selects what is read of the report in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
            val report = args[0] as DeviceReport
            return when (key + check) {
                1 -> report.isEmulator()
                0 -> report.isMockLocation()
                else -> throw IllegalArgumentException("unknown DeviceReport accessor ${key + check}")
            }
        }
    }
}

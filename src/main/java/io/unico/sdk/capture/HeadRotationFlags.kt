package io.unico.sdk.capture

/** Whether the head's roll, yaw and pitch were within bounds in a liveness capture; null where not known. */
interface HeadRotationFlags {
    fun isRollOk(): Boolean?
    fun isYawOk(): Boolean?
    fun isPitchOk(): Boolean?

    /** The last flag of a liveness result ([LivenessResultMapper]). */
    fun isFinal(): Boolean?

    companion object {
        /** The obfuscated code's static accessor: reads the last flag of the rotation in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as HeadRotationFlags).isFinal()
    }
}

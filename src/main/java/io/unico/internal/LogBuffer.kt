package io.unico.internal

/**
 * The SDK log as LogActivity shows it: dispatch(args = (buffer), first, second, third) with code
 * first + second 0 reads the log file's text, 1 clears it (the writer starts a new file).
 */
internal class LogBuffer private constructor() {
    companion object {
        @JvmStatic
        val instance: LogBuffer = LogBuffer()

        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                0 -> EventLogger.readLogFile()
                1 -> EventLogger.restartLogWriter()
                else -> throw IllegalArgumentException("unknown LogBuffer code")
            }
    }
}

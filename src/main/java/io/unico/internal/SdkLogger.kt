package io.unico.internal

import android.util.Log
import io.unico.liveness.sdk.logging.OzLogging

/**
 * The SDK's log: lines go to logcat; messages need LogLevel.MESSAGE and detail lines
 * LogLevel.DETAIL. OzConfig hands it the integrator's logging settings and the level of the AB flags.
 */
class SdkLogger private constructor() {

    /** An error line of the licence manager. */
    fun log(message: String?) {
        logError(message.toString())
    }

    companion object {
        @JvmStatic
        val instance: SdkLogger = SdkLogger()

        @Volatile
        var level: LogLevel = LogLevel.DEFAULT
            private set

        @Volatile
        var logging: OzLogging? = null
            private set

        @JvmStatic
        fun applyLogging(logging: OzLogging) {
            this.logging = logging
        }

        @JvmStatic
        fun setLevel(level: LogLevel) {
            this.level = level
        }

        /** A detail line. */
        @JvmStatic
        fun log(tag: String, message: String) {
            if (level == LogLevel.DETAIL) {
                Log.d(tag, message)
            }
        }

        /** A message line. */
        @JvmStatic
        fun logInfo(tag: String, message: String) {
            if (level != LogLevel.DEFAULT) {
                Log.i(tag, message)
            }
        }

        /** Errors are always logged. */
        @JvmStatic
        fun logError(message: String) {
            Log.e("SdkLogger", message)
        }
    }
}

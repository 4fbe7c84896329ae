package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK
import java.io.File

/** The SDK's log file (written by EventLogger's writer thread when file logging is on), in the app's files folder. */
internal object LogFiles {
    private const val LOG_FILE = "sdk.log"

    fun logFile(): File = File(OzLivenessSDK.requireContext.filesDir, LOG_FILE)
}

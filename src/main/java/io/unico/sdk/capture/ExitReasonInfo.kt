package io.unico.sdk.capture

/** Why a capture session ended, with the event that ended it, if any. */
interface ExitReasonInfo {
    fun event(): TraceEvent?
}

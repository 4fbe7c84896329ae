package io.unico.sdk.capture

/** What the liveness check of a capture found; null where not known. */
interface LivenessCaptureResultData {
    fun isLive(): Boolean?
    fun isSuccess(): Boolean?
}

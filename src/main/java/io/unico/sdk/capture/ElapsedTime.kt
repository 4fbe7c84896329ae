package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** The session's elapsed time, a [CaptureReport] value (DefaultSessionReporter builds it). */
class ElapsedTime(private val elapsed: Long?) {
    // Its map's keys are hidden strings, not readable in this copy.
    fun toMap(): Map<String, Any?> = throw HiddenNames.hidden()
}

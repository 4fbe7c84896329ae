package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** The session's status and its [SampleSummary]: a [CaptureReport]'s properties. */
class StatusSummary(val status: Any?, val samples: SampleSummary) : CaptureProperties {
    // Its map's keys are hidden strings, not readable in this copy.
    override fun toMap(): Map<String, Any?> = throw HiddenNames.hidden()
}

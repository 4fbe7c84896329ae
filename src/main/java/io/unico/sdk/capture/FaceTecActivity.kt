package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/**
 * The face scan engine's part of a [CaptureReport] (DefaultSessionReporter builds it from the session's
 * engine version); not the face scan screen of the same name in io.unico.liveness.facetec.
 */
class FaceTecActivity(private val engineVersion: String?) {
    // Its map's keys are hidden strings, not readable in this copy.
    fun toMap(): Map<String, Any?> = throw HiddenNames.hidden()
}

package io.unico.sdk.capture

/** Sends a capture session's report ([DefaultSessionReporter]); written from its overrides. */
interface SessionReporter {
    fun send(): Boolean
    fun setScore(score: Double?): Boolean
    fun setContext(context: CaptureContext): Boolean
    fun setSession(session: CaptureSession): Boolean
}

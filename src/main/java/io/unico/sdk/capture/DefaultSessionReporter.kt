/*
 * Collects capture state through setter calls and, on send, builds it into one CaptureReport that
 * goes to the ReportSender. Session-derived fields stay null until setSession has been called.
 * Stored values persist across sends, so each setter's value is read again by every later send
 * until it is replaced.
 */
package io.unico.sdk.capture

import kotlin.collections.listOf

class DefaultSessionReporter(
    private val reportSender: ReportSender,
    private val primaryPartStore: PrimaryPartStore,
    private val secondaryPartStore: SecondaryPartStore,
    private val tertiaryPartStore: TertiaryPartStore
) : SessionReporter {

    // frame, primaryRecord and secondaryRecord are never assigned, so the report carries no values from them.
    private var frame: CaptureFrame? = null
    private var session: CaptureSession? = null
    private var context: CaptureContext? = null
    private var score: Double? = null
    private var secondaryRecord: CaptureRecord? = null
    private var primaryRecord: CaptureRecord? = null

    /**
     * Samples go into a SampleSummary, which is nested in a StatusSummary. Every session value is
     * read with a safe call, so without a session those report fields are null rather than
     * throwing.
     */
    override fun send(): Boolean {
        val currentSession = session
        val status = currentSession?.status()
        val capturedFrame = frame
        val primarySamples = primaryRecord?.samples()?.primary()
        val secondarySamples = primaryRecord?.samples()?.secondary()
        val tertiarySamples = primaryRecord?.samples()?.tertiary()
        val sampleSummary = SampleSummary(capturedFrame, primarySamples, secondarySamples, tertiarySamples)
        val statusSummary = StatusSummary(status, sampleSummary)
        val processId = session?.processId()
        val clientId = session?.clientId()
        val deviceId = session?.deviceId()
        val currentContext = context
        val engineVersion = session?.engineVersion()
        val faceTecActivity = FaceTecActivity(engineVersion)
        // These values are read through the session's keyed member dispatcher.
        val enabledState = session?.let { CaptureSession.dispatch(arrayOf<Any>(it), 1687597032, -1687597032, System.identityHashCode(it)) as Boolean? }
        val elapsed = session?.let { CaptureSession.dispatch(arrayOf<Any>(it), -1224466060, 1224466062, System.identityHashCode(it)) as Long? }
        val elapsedTime = ElapsedTime(elapsed)
        // firstOrNull means an empty sample list gives a null score instead of an exception.
        val firstSampleScore = secondaryRecord?.samples()?.primary()?.let { it.firstOrNull() }?.score()
        val currentScore = score
        val device = session?.device()
        val camera = session?.camera()
        val sessionId = session?.sessionId()
        val screen = session?.screen()
        val entries = session?.let { CaptureSession.dispatch(arrayOf<Any>(it), -122029914, 122029915, System.identityHashCode(it)) as List<Nothing>? }
        val flags = session?.flags()
        val report = CaptureReport(sessionId, processId, deviceId, clientId, currentScore, firstSampleScore, device, faceTecActivity, elapsedTime, screen, enabledState, camera, currentContext, statusSummary, entries, flags)
        // A null result from the sender counts as a failed send.
        return reportSender.submit(report) ?: false
    }

    /**
     * A null argument is stored as well, which clears any earlier score from later reports.
     */
    override fun setScore(score: Double?): Boolean {
        this.score = score
        return true
    }

    override fun setContext(context: CaptureContext): Boolean {
        this.context = context
        return true
    }

    /**
     * Each of the session's three parts goes to its own store first. If any accept call throws,
     * the session is never kept.
     */
    override fun setSession(session: CaptureSession): Boolean {
        primaryPartStore.accept(session.primaryPart())
        secondaryPartStore.accept(session.secondaryPart())
        tertiaryPartStore.accept(session.tertiaryPart())
        this.session = session
        return true
    }

}

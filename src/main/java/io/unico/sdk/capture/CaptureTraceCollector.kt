/*
 * Gathers session trace data through setters, each of which overwrites one field, and sends it all
 * as one SessionTrace when report is called. Fields never set are sent as null, and frame stats
 * are kept as Int. Setting an exit reason also records its event when event tracking is enabled.
 * report resets nothing, so repeated calls resend the same values and all accumulated events.
 */
package io.unico.sdk.capture

class CaptureTraceCollector(private val featureFlags: FeatureFlags) : CaptureTracer {

    private var duration: Int? = null
    private var insufficientC2kFrames: Int? = null
    private var insufficientFrames1sTotal: Int? = null
    private var mostUsefulLag8: Int? = null
    private var onBoardingContext: OnBoardingContext? = null
    private var onBoardingStartCause: String? = null
    private var documentId: String? = null
    private var elapsedFrames: ElapsedFrames? = null
    private var deliveryInfo: DeliveryInfo? = null
    private var message: TraceMessage? = null
    /**
     * Grows by one entry per exit-reason event recorded under event tracking and is never cleared.
     */
    private val events = mutableListOf<TraceEvent>()
    /**
     * Only enableFlag changes this, and only to true.
     */
    private var flagEnabled = false
    private var sessionContext: SessionContext? = null
    private var exitReasonInfo: ExitReasonInfo? = null

    // Events are only collected while event tracking is enabled
    private fun recordEvent(caller: TraceEvent?) {
        // The flag is checked on each call, so events passed in while it is off are lost even if
        // it turns on later. A null caller still adds an entry of three empty strings.
        if (featureFlags.isEnabled(FeatureFlag.EVENT_TRACKING)) {
            events.add(TraceEvent(caller?.label().orEmpty(), caller?.value().orEmpty(),
                                                caller?.detail().orEmpty()
            ))
        }
    }

    override fun setMessage(msg: TraceMessage) {
        message = msg
    }

    override fun setElapsedFrames(elapsedFrames: Int) {
        this.elapsedFrames = ElapsedFrames(elapsedFrames.toLong())
    }

    override fun setFrameStats(mostUsefulLag8: Long, insufficientFrames1sTotal: Long, insufficientC2kFrames: Long) {
        // The Long-to-Int conversion keeps only the low 32 bits, so 4294967297 becomes 1;
        // setDuration narrows the same way.
        this.mostUsefulLag8 = mostUsefulLag8.toInt()
        this.insufficientFrames1sTotal = insufficientFrames1sTotal.toInt()
        this.insufficientC2kFrames = insufficientC2kFrames.toInt()
    }

    override fun setOnBoardingStartCause(onBoardingStartCause: String) {
        this.onBoardingStartCause = onBoardingStartCause
    }

    /**
     * Always returns true after storing, as do setDeliveryInfo and setSessionContext.
     */
    override fun setOnBoardingContext(onBoardingCtx: OnBoardingContext) = true.also {
        onBoardingContext = onBoardingCtx
    }

    override fun setDocumentId(documentId: String) {
        this.documentId = documentId
    }

    override fun setDuration(duration: Long) {
        this.duration = duration.toInt()
    }

    override fun setDeliveryInfo(deliveryInfo: DeliveryInfo) = true.also {
        this.deliveryInfo = deliveryInfo
    }

    override fun enableFlag() {
        flagEnabled = true
    }

    override fun setExitReasonInfo(exitReasonInfo: ExitReasonInfo) {
        this.exitReasonInfo = exitReasonInfo
        // The exit reason is stored unconditionally, while its event is added only under event
        // tracking.
        recordEvent(exitReasonInfo.event())
    }

    override fun setSessionContext(sessionCtx: SessionContext) = true.also {
        sessionContext = sessionCtx
    }

    override fun report() {
        // Several slots are sent as null or as empty placeholders, and only the onboarding
        // context's name is sent, not the object itself.
        TraceReporter.send(
            SessionTrace(
                message,
                null,
                onBoardingStartCause,
                null,
                documentId,
                null,
                null,
                SdkCompatibility(null, null),
                EnvironmentInfo(null, null, null),
                null,
                flagEnabled,
                FrameStats(duration, insufficientC2kFrames, insufficientFrames1sTotal, mostUsefulLag8),
                elapsedFrames?.value(),
                onBoardingContext?.name,
                deliveryInfo,
                sessionContext,
                events,
                exitReasonInfo
            )
        )
    }
}

package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.Environment

/**
 * A capture session: what the SessionHandler, the interactor and the session reporter work on.
 * Built empty by the onboarding's CaptureSessionProvider; the registry's providers build subclasses.
 * It keeps what the interactor sets on it: the client's identifier and key, the start time, the delay,
 * the steps, the timings, the tracked events and the metrics.
 */
open class CaptureSession {
    constructor()

    /** What [CaptureFlowFactory] builds the session with. */
    var parameters: CaptureParameters? = null
        private set

    companion object {
        /** A session built with [parameters] (CaptureFlowFactory's). */
        @JvmStatic
        fun withParameters(parameters: CaptureParameters): CaptureSession =
            CaptureSession().also { it.parameters = parameters }

        /** The session's keyed reads (DefaultSessionReporter's): its enabled state, elapsed time and entries. */
        @JvmStatic
        fun dispatch(args: Array<Any>, keyLow: Int, keyHigh: Int, hash: Int): Any? {
            val session = args[0] as CaptureSession
            return when (keyLow) {
                1687597032 -> session.reportEnabled
                -1224466060 -> session.reportElapsed
                -122029914 -> session.reportEntries
                else -> null
            }
        }
    }

    // What the session reporter reads (DefaultSessionReporter); nothing in this copy sets these.
    private var reportStatus: Any? = null
    private var reportProcessId: String? = null
    private var reportClientId: String? = null
    private var reportDeviceId: String? = null
    private var reportSessionId: String? = null
    private var reportEngineVersion: String? = null
    private var reportDevice: CaptureDetails? = null
    private var reportCamera: CaptureMetadata? = null
    private var reportScreen: CaptureOptions? = null
    private var reportFlags: CaptureExtras? = null
    private var reportEnabled: Boolean? = null
    private var reportElapsed: Long? = null
    private var reportEntries: List<CaptureItem>? = null
    private var reportParts: Array<Any?> = arrayOfNulls(3)

    fun status(): Any? = reportStatus
    fun processId(): String? = reportProcessId
    fun clientId(): String? = reportClientId
    fun deviceId(): String? = reportDeviceId
    fun sessionId(): String? = reportSessionId
    fun engineVersion(): String? = reportEngineVersion
    fun device(): CaptureDetails? = reportDevice
    fun camera(): CaptureMetadata? = reportCamera
    fun screen(): CaptureOptions? = reportScreen
    fun flags(): CaptureExtras? = reportFlags
    fun primaryPart(): Any? = reportParts[0]
    fun secondaryPart(): Any? = reportParts[1]
    fun tertiaryPart(): Any? = reportParts[2]

    /** Built over the parts [ConsentSessionProvider] resolves from the registry. */
    constructor(
        creator: SessionCreator,
        providerModel: ProviderModel,
        consentManager: ConsentManager,
        consentInstance: ConsentInstance,
    ) {
        this.creator = creator
        this.providerModel = providerModel
        this.consentManager = consentManager
        this.consentInstance = consentInstance
    }

    var creator: SessionCreator? = null
        private set
    var providerModel: ProviderModel? = null
        private set
    var consentManager: ConsentManager? = null
        private set
    var consentInstance: ConsentInstance? = null
        private set
    var identifier: String? = null
        private set
    var key: String? = null
        private set
    var startTime: Long = 0L
        private set
    var delay: Int = 0
        private set
    var steps: CaptureSteps? = null
        private set
    var documentCaptured: Boolean = false
        private set
    var timings: LongArray = LongArray(3)
        private set
    val events: MutableList<CaptureEvent> = mutableListOf()
    var metrics: CaptureMetrics? = null
        private set

    /** Ready once the client's identifier and key are set. */
    open fun isReady(environment: Environment): Boolean = !identifier.isNullOrEmpty() && !key.isNullOrEmpty()

    /** A request is taken only while the session is set up. */
    open fun validate(request: CaptureRequest): Boolean = !identifier.isNullOrEmpty() && !key.isNullOrEmpty()

    open fun setIdentifier(identifier: String) {
        this.identifier = identifier
    }

    open fun setKey(key: String) {
        this.key = key
    }

    open fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    open fun setDelay(delay: Int) {
        this.delay = delay
    }

    open fun setSteps(steps: CaptureSteps) {
        this.steps = steps
    }

    open fun markDocumentCaptured() {
        documentCaptured = true
    }

    open fun setTimings(first: Long, second: Long, third: Long) {
        timings = longArrayOf(first, second, third)
    }

    open fun track(event: CaptureEvent) {
        events.add(event)
    }

    open fun setMetrics(metrics: CaptureMetrics) {
        this.metrics = metrics
    }

    /** Clears what the session holds. */
    open fun reset() {
        identifier = null
        key = null
        startTime = 0L
        delay = 0
        steps = null
        documentCaptured = false
        timings = LongArray(3)
        events.clear()
        metrics = null
    }
}

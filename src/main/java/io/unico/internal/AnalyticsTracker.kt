package io.unico.internal

/**
 * Collects the liveness screen's analytics: the session, trace and attempt ids, tracked events
 * (kept in memory, newest last, at most [MAX_EVENTS]) and log lines (to SdkLogger).
 */
internal object AnalyticsTracker {
    private const val MAX_EVENTS = 200
    private const val TAG = "AnalyticsTracker"

    /** One tracked event with its ids and time. */
    data class Entry(
        val event: AnalyticsModel.Event,
        val data: AnalyticsModel.Data,
        val timestamp: Long,
        val sessionId: String?,
        val traceId: String?,
        val attemptId: String?
    )

    @Volatile
    var sessionId: String? = null
        private set

    @Volatile
    var traceId: String? = null
        private set

    @Volatile
    var attemptId: String? = null
        private set

    private val entries = ArrayList<Entry>()

    fun setSessionId(id: String) {
        sessionId = id
    }

    fun setTraceId(id: String) {
        traceId = id
    }

    fun setAttemptId(id: String) {
        attemptId = id
    }

    fun track(event: AnalyticsModel.Event, data: AnalyticsModel.Data, timestamp: Long? = null) {
        synchronized(entries) {
            entries.add(Entry(event, data, timestamp ?: System.currentTimeMillis(), sessionId, traceId, attemptId))
            if (entries.size > MAX_EVENTS) {
                entries.removeAt(0)
            }
        }
    }

    /** The events tracked so far, oldest first. */
    fun events(): List<Entry> = synchronized(entries) { entries.toList() }

    fun log(sdkVersion: String, text: String) {
        SdkLogger.log(TAG, "$sdkVersion $text")
    }

    fun reportError(details: String) {
        SdkLogger.logError(details)
    }
}

package io.unico.sdk.capture

/** Tracks the SDK's events. */
interface EventTracker {
    /** Tracks the event [keyName] with its values. */
    fun track(keyName: String, arg: Map<Any, Any>): Boolean

    /** Tracks [event]: its name with the values that are present. */
    fun track(event: TrackingEvent): Boolean {
        val values = LinkedHashMap<Any, Any>()
        for ((key, value) in event.values) {
            if (value != null) values[key] = value
        }
        return track(event.name, values)
    }

    fun trackStatus(event: StatusEvent): Boolean?

    /** Does [action] with the events held for [trackingId]. */
    fun send(action: TrackingAction, trackingId: String)

    fun currentId(): String?
    fun flush()
    fun trackLock(lock: LockEvent): Boolean?
    fun trackFile(file: TrackedFile): Boolean
    fun trackLabel(label: LabelEvent): Boolean?
    fun trackMessage(result: String?): Boolean?
    fun trackResult(unicoResult: ResultEvent): Boolean?
    fun isAvailable(): Boolean?
    fun trackEventType(eventType: TrackedEventType): Boolean?
    fun buildReport(
        selfieCaptureRequestContext: CaptureRequestContext,
        analysisServerRawJSON: String?,
        onAfterSent: Boolean,
        onAfterSentRepresention: UnicoCheckCameraOpenerDocument?,
    ): String?
    fun isEnabled(): Boolean?
    fun trackAudit(getAudit: AuditEvent): Boolean?
    fun trackTheme(unicoTheme: ThemeEvent): Boolean?
}

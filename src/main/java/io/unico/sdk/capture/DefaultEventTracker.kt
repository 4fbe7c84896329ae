package io.unico.sdk.capture

class DefaultEventTracker(
    private val eventSender: EventSender,
    private val eventMapper: EventMapper) : EventTracker {

    override fun track(keyName: String, arg: Map<Any, Any>): Boolean {
        val dependencies = eventMapper.map(
            TrackedEvent(
                TrackedEvent.Category.DEFAULT,
                TrackedEvent.Origin.DEFAULT,
                arg
            )
        )

        return eventSender.send(arrayListOf(EventEntry(keyName, dependencies))) ?: false
    }

    // A status event is sent under its name; its level and source are the only ones there are
    // (INFO, SDK), which the default category and origin stand for.
    override fun trackStatus(event: StatusEvent): Boolean? = track(event.name, emptyMap())

    // Events are sent as they are tracked and none are held, so a flush has nothing left to send.
    override fun send(action: TrackingAction, trackingId: String) {
        when (action) {
            TrackingAction.FLUSH -> Unit
        }
    }

    // Each event is sent under its name, as a status event is.
    override fun trackLock(lock: LockEvent): Boolean? = track(lock.name, emptyMap())
    override fun trackFile(file: TrackedFile): Boolean = track(file.name, emptyMap())
    override fun trackLabel(label: LabelEvent): Boolean? = track(label.name, emptyMap())
    override fun trackMessage(result: String?): Boolean? = result?.let { track(it, emptyMap()) }
    override fun trackResult(unicoResult: ResultEvent): Boolean? = track(unicoResult.name, emptyMap())
    override fun trackEventType(eventType: TrackedEventType): Boolean? = track(eventType.name, emptyMap())
    override fun trackAudit(getAudit: AuditEvent): Boolean? = track(getAudit.name, emptyMap())
    override fun trackTheme(unicoTheme: ThemeEvent): Boolean? = track(unicoTheme.name, emptyMap())

    // Events are sent as they are tracked: none are held under an id, and a flush has nothing left
    // to send (as send(FLUSH, ..) above).
    override fun currentId(): String? = null
    override fun flush() = Unit

    // The tracker sends whenever it is asked.
    override fun isAvailable(): Boolean? = true
    override fun isEnabled(): Boolean? = true

    // The request's context is sent under its name; the tracker keeps no report of it to give back.
    override fun buildReport(
        selfieCaptureRequestContext: CaptureRequestContext,
        analysisServerRawJSON: String?,
        onAfterSent: Boolean,
        onAfterSentRepresention: UnicoCheckCameraOpenerDocument?,
    ): String? {
        track(selfieCaptureRequestContext.name, emptyMap())
        return null
    }

}

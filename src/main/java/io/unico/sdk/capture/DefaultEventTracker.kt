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

}

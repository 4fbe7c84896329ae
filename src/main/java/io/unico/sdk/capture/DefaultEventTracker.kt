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

}

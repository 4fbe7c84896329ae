package io.unico.internal

/** Body of ForensicsApi.createEventSession (POST api/event_sessions): the queued log events. */
class EventSessionRequest internal constructor(internal val events: List<LogEvent> = emptyList())

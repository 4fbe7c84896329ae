package io.unico.internal

/** Body of ForensicsApi.createEventSession (POST api/event_sessions); no caller sets a field. */
class EventSessionRequest

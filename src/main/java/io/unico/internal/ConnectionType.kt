package io.unico.internal

/** Which server connection a call sets: the API connection or the events (telemetry) connection. */
internal enum class ConnectionType { API, EVENTS }

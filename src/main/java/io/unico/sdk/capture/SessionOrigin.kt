package io.unico.sdk.capture

/** Where a session was started from, as [SessionInfo] records it (SessionConfigMapper). */
enum class SessionOrigin {
    DEFAULT
}

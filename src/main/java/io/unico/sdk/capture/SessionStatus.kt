package io.unico.sdk.capture

/** Why a session request of [SessionInitializer] gave no response. */
enum class SessionStatus {
    MISSING_TARGET,
    EMPTY_RESPONSE,
    REQUEST_FAILED,
}

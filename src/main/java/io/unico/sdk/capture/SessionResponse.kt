package io.unico.sdk.capture

/** The server's answer to a session request: the session's ID. */
class SessionResponse(private val sessionId: String?) {
    fun sessionId(): String? = sessionId
}

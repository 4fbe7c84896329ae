package io.unico.sdk.capture

/** Keeps the ID of the session the server created. */
interface SessionStorage {
    fun saveSessionId(sessionId: String?)
}

package io.unico.sdk.capture

/** Creates the SDK's session with the server and keeps its ID ([SessionCreatorImpl]). */
interface SessionCreator {
    suspend fun createSession(): SessionResponse
}

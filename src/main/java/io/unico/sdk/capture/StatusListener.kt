package io.unico.sdk.capture

/** Told how a session request of [SessionInitializer] ended when it gave no response to handle. */
interface StatusListener {
    fun onStatus(status: SessionStatus)
}

package io.unico.sdk.capture

/** Gives the current session's token ([CaptureRequestFactory] puts it in the request body). */
interface SessionProvider {
    fun sessionToken(): String?
}

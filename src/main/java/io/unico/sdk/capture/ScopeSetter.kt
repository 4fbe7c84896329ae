package io.unico.sdk.capture

/** Puts a logged message on the Sentry scope once its event was sent (see EventLogger). */
fun interface ScopeSetter {
    fun setScope(message: String)
}

package io.unico.sdk.capture

import io.sentry.SentryEvent

/** Turns a failure into the Sentry event that EventLogger sends. */
fun interface ExceptionConverter {
    fun convert(throwable: Throwable): SentryEvent
}

package io.unico.sdk.capture

import io.sentry.SentryOptions

/** Gives EventLogger the Sentry options it sets its DSN on. */
fun interface OptionsProvider {
    fun provide(): SentryOptions
}

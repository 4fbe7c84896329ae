package io.unico.sdk.capture

import io.sentry.SentryOptions

/** Completes EventLogger's Sentry options before its client is created. */
fun interface OptionsConfigurator {
    fun configure(options: SentryOptions)
}

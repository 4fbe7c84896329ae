package io.unico.sdk.capture

import io.sentry.ISentryClient
import io.sentry.SentryOptions

/** Creates EventLogger's Sentry client from its options. */
fun interface HubFactory {
    fun create(options: SentryOptions): ISentryClient
}

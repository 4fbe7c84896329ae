package io.unico.sdk.capture

import io.sentry.IHub
import io.sentry.SentryOptions

/** Creates EventLogger's Sentry hub from its options. */
fun interface HubFactory {
    fun create(options: SentryOptions): IHub
}

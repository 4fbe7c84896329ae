package io.unico.sdk.capture

import android.content.Context

/** The SDK's locale settings, built by [LocalesFactory] from the registered context, metrics and host info. */
class Locales(
    private val context: Context,
    private val metricsParams: MetricsParams,
    private val hostInfo: AcessoBioConfigJsonHostInfo,
)

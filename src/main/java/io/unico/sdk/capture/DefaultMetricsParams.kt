package io.unico.sdk.capture

/** The [MetricsParams] that [MetricsParamsFactory] builds. */
class DefaultMetricsParams : MetricsParams

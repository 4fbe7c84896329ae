package io.unico.sdk.capture

/** Parameters of the SDK's metrics, registered by [FactoryRegistrar]. */
interface MetricsParams

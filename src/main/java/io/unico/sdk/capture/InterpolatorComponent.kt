package io.unico.sdk.capture

/** What [InterpolatorFactory] builds over the registered [InstrumentationComponent]. */
class InterpolatorComponent(val instrumentation: InstrumentationComponent)

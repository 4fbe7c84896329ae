package io.unico.sdk.capture

/** Looked up in the registry by [InterpolatorFactory]; callers use no members of it. */
interface InstrumentationComponent

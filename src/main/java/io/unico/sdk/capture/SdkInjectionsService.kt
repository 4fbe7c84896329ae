package io.unico.sdk.capture

/** The registered service SdkInjectionsProvider builds the [SdkInjections] with, next to the [ImplementationMode]. */
interface SdkInjectionsService

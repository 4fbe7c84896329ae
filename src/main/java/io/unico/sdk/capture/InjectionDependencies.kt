package io.unico.sdk.capture

/** The registered helper LoadSdkInjectionsProvider builds the [SdkInjections] from. */
interface InjectionDependencies

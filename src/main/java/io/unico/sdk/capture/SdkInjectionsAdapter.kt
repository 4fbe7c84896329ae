package io.unico.sdk.capture

/** Presents the registered [SdkInjections] as [InjectionsInternal] (InjectionsProvider). */
class SdkInjectionsAdapter(val injections: SdkInjections) : InjectionsInternal

package io.unico.sdk.capture

/** The registered source [DefaultInjections] are built from (InjectionsFactory resolves it). */
interface InjectionSource

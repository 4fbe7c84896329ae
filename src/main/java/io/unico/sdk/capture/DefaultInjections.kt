package io.unico.sdk.capture

/** The [SdkInjections] InjectionsFactory builds from the registered [InjectionSource]. */
open class DefaultInjections(val source: InjectionSource) : SdkInjections()

package io.unico.sdk.capture

/** The [SdkInjections] SdkInjectionsProvider builds from the [ImplementationMode] and the [SdkInjectionsService]. */
open class SdkInjectionsLoaderImpl(
    val implementationMode: ImplementationMode,
    val service: SdkInjectionsService,
) : SdkInjections()

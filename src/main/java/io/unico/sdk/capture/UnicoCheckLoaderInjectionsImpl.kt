package io.unico.sdk.capture

/**
 * The loader's injections ([UnicoCheckLoaderInjections]) as [CaptureModuleDefinitions] builds them from
 * the registered instances; [CaptureSdkModule] hands them out.
 */
internal class UnicoCheckLoaderInjectionsImpl(
    val cursor: stopManagingCursor,
    val selfie: SelfieCaptureComponent,
    val clusterId: setNextClusterForwardId,
    val dependency: DependencyHandle,
    val step: Step<*, *>
) : UnicoCheckLoaderInjections

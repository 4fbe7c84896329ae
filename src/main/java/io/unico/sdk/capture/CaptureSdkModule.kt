package io.unico.sdk.capture

/**
 * The capture SDK's module as [UnicoCheckLoaderProvider] reads it: the loader's injections are
 * those [CaptureModuleDefinitions] builds from the registered instances.
 */
object CaptureSdkModule {

    fun loaderInjections(module: CaptureSdkModule): UnicoCheckLoaderInjections =
        CaptureModuleDefinitions.dispatchDisplayHint(CaptureModuleDefinitions)
}

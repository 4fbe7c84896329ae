package io.unico.sdk.capture

/**
 * The capture SDK's module as [UnicoCheckLoaderProvider] reads it: it holds the loader's
 * injections, which are those registered in the [ServiceLocator].
 */
object CaptureSdkModule {

    fun loaderInjections(module: CaptureSdkModule): UnicoCheckLoaderInjections =
        ServiceLocator.resolve(UnicoCheckLoaderInjections::class)
            ?: throw CaptureException(UnicoCheckLoaderInjections::class.java.name)
}

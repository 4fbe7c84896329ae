package io.unico.sdk.capture

/**
 * Supplies the loader injections held by [CaptureSdkModule].
 */
internal object UnicoCheckLoaderProvider : () -> UnicoCheckLoaderInjections {
    override fun invoke(): UnicoCheckLoaderInjections =
        CaptureSdkModule.loaderInjections(CaptureSdkModule)
}

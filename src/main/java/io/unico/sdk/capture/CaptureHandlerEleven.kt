package io.unico.sdk.capture

internal object CaptureHandlerEleven : () -> UnicoCheckLoaderloadSdkInjections16 {
    override fun invoke(): UnicoCheckLoaderloadSdkInjections16 {
        return UnicoCheckLoaderloadSdkInjections16
    }
}

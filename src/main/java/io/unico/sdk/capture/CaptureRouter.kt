package io.unico.sdk.capture

/** Starts a capture in the form its listener or configuration calls for ([routeListener], [routeConfig]). */
interface CaptureRouter {
    fun startStandard(listener: StandardCaptureListener)

    fun startExtended(listener: ExtendedCaptureListener)

    fun startAlternate(listener: AlternateCaptureListener)

    fun startWithFullConfig(config: CaptureConfig)

    fun startWithPartialConfig(config: CaptureConfig)

    fun fail(error: CaptureError)
}

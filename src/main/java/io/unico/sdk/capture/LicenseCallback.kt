package io.unico.sdk.capture

/** Hears whether the liveness licence was accepted ([LivenessInitializer]). */
interface LicenseCallback {
    fun onLicenseValid()

    fun onLicenseError(error: LivenessError)
}

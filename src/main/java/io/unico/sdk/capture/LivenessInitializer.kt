/*
 * Prepares the liveness SDK through its wrapper and starts it with a license read from a file. The
 * camera listener and Portuguese localization are set first, then init receives the context, the
 * license path, the options from the settings and a status listener. That listener turns the
 * license check's outcome into LicenseCallback calls.
 */
package io.unico.sdk.capture

import android.content.Context

import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

class LivenessInitializer internal constructor(
    private val context: Context,
    private val livenessSdk: LivenessSdkWrapper,
    private val licenseConfig: LicenseConfig
) {

    fun reset() {
        livenessSdk.reset()
    }

    fun initialize(
        licenseCallback: LicenseCallback,
        cameraListener: CaptureListener,
        settings: LivenessSettings,
    ) {
        // The settings' license name is resolved to a storage path, which init receives as its
        // only license source.
        val licensePathStorage = licenseConfig
            .licenseFilePath(settings.licenseName())

        livenessSdk.setListener(cameraListener)
        livenessSdk.setLocalization(OzLocalizationCode.PT)
        livenessSdk.init(
            context,
            listOf(LicenseSource.LicenseFilePath(licensePathStorage)),
            settings.sdkOptions(),
            LicenseStatusListener(licenseCallback),
        )
    }

    private class LicenseStatusListener(private var callback: LicenseCallback) : StatusListener<LicensePayload> {
        override fun onSuccess(result: LicensePayload) {
            callback.onLicenseValid()
        }

        /**
         * Every license error, whatever its cause, is reported as InvalidLicense; the OzException
         * itself is not passed on.
         */
        override fun onError(error: OzException) {
            callback.onLicenseError(LivenessError.InvalidLicense)
        }
    }
}

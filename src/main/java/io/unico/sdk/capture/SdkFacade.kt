package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

/**
 * The liveness SDK's calls the capture makes: initialization with its licences, the screen's
 * customization from a [CaptureContext], clearing the recorded action videos and the localization.
 */
interface SdkFacade {
    fun initSdk(context: Context, licenseList: List<LicenseSource>, productionKey: String, statusListener: StatusListener<LicensePayload>)

    fun applyCustomization(context: CaptureContext)

    fun clearVideos()

    fun setLocalization(code: OzLocalizationCode)
}

/**
 * [SdkFacade] implementation that delegates to the OzLivenessSDK static calls.
 */
class OzLivenessBridge : SdkFacade {

    override fun initSdk(context: Context, licenseList: List<LicenseSource>, productionKey: String, statusListener: StatusListener<LicensePayload>) {
        OzLivenessSDK.init(context, licenseList, productionKey, statusListener)
    }

    override fun applyCustomization(context: CaptureContext) {
        OzLivenessSDK.config.customization = UiCustomizationFactory.buildCustomization(context)
    }

    override fun clearVideos() {
        OzLivenessSDK.clearActionVideos()
    }

    override fun setLocalization(code: OzLocalizationCode) {
        OzLivenessSDK.config.localizationCode = code
    }
}

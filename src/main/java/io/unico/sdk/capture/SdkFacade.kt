package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

/**
 * [SdkFacade] implementation that delegates to the OzLivenessSDK static calls.
 */
class OzLivenessBridge : SdkFacade {

    override fun initSdk(context: Context, licenseList: List<LicenseSource>, productionKey: String, statusListener: StatusListener<LicensePayload>) {
        OzLivenessSDK.init(context, licenseList, productionKey, statusListener)
    }

    override fun applyCustomization(context: CaptureContext) {
        OzLivenessSDK.getConfig().customization = UiCustomizationFactory.buildCustomization(context)
    }

    override fun clearVideos() {
        OzLivenessSDK.clearActionVideos()
    }

    override fun setLocalization(code: OzLocalizationCode) {
        OzLivenessSDK.getConfig().localizationCode = code
    }
}

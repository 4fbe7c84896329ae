/*
 * Implements BiometricSdk on top of FaceTecSDK in production mode, passing the context and keys
 * straight through. It turns the SDK's single boolean completion callback into separate success
 * and failure lambdas. It also sets the HEIGHT_640 audit trail type and installs strings that
 * LocalizedStringMapper builds from a TextProvider.
 */
package io.unico.sdk.capture

import android.content.Context

import com.facetec.sdk.FaceTecAuditTrailType
import com.facetec.sdk.FaceTecSDK

class ProductionBiometricSdk : BiometricSdk {

    override fun initialize(
        context: Context,
        productionKey: String,
        deviceKey: String,
        faceScanEncryptionKey: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        FaceTecSDK.initializeInProductionMode(
            context,
            productionKey,
            deviceKey,
            faceScanEncryptionKey,
            InitializeListener(onSuccess, onFailure)
        )

    }

    override fun createUserAgent(): String {
        return FaceTecSDK.createFaceTecAPIUserAgentString("")
    }

    override fun setAuditTrailType() {
        FaceTecSDK.setAuditTrailType(FaceTecAuditTrailType.HEIGHT_640)
    }

    override fun setDynamicStrings(callback: TextProvider) {
        FaceTecSDK.setDynamicStrings(LocalizedStringMapper.buildStrings(callback))
    }

    class InitializeListener (
        private val onSuccess: () -> Unit,
        private val onFailure: () -> Unit
    ) : FaceTecSDK.InitializeCallback() {

        /**
         * Exactly one of the two lambdas runs for each completion call.
         */
        override fun onCompletion(success: Boolean) {
            if (success) {
                onSuccess.invoke()
            } else {
                onFailure.invoke()
            }
        }
    }
}

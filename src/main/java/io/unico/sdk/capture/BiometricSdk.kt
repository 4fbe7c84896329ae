package io.unico.sdk.capture

import android.content.Context

/** The face-scan SDK as the capture uses it: initialisation (its licence check), user agent, audit trail, texts. */
interface BiometricSdk {
    fun initialize(
        context: Context,
        productionKey: String,
        deviceKey: String,
        faceScanEncryptionKey: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    )

    fun createUserAgent(): String

    fun setAuditTrailType()

    fun setDynamicStrings(callback: TextProvider)
}

package io.unico.liveness.sdk.security.model

/**
 * A license's signed content, as LicenseChecker reads it (with Gson) after the signature check:
 * the enabled features and the license's settings.
 */
data class LicensePayload(
    val features: Features? = null,
    val configs: Configs? = null
) {
    data class Features(
        val onDeviceLiveness: Boolean? = null,
        val showVersionNumber: Boolean? = null,
        val watermark: Boolean? = null
    )

    data class Configs(
        val onlineLicense: OnlineLicense? = null,
        val shortActionDuration: Int? = null,
        val customLogo: Boolean? = null,
        val masterLicenceKey: String? = null
    )

    /** A license that must also be confirmed by the license server. */
    data class OnlineLicense(
        val apiUrl: String? = null,
        val accountId: String? = null,
        val licenseKey: String? = null,
        val productId: String? = null,
        val publicKey: String? = null
    )
}

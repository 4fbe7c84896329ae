package io.unico.internal

import com.google.gson.annotations.SerializedName

/**
 * A signed licence file: the Base64 payload and its signature, checked by
 * NativeLibWrapper.verifyQuality.
 */
class SignatureData(
    @SerializedName("licensePayloadB64") val payload: String? = null,
    @SerializedName("masterLicenseSignature") private val signatureValue: String? = null,
    @SerializedName("apiToken") private val apiTokenValue: String? = null
) {
    fun digest(): String = payload.orEmpty()

    fun apiToken(): String = apiTokenValue.orEmpty()

    fun signature(): String = signatureValue.orEmpty()
}

/*
 * Gson writes this payload with the keys currentCfg, signData and livenessData, and livenessData
 * may be null.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName

data class CapturePayload(
    @field:SerializedName("currentCfg") val config: CaptureConfig,
    @field:SerializedName("signData") val sign: SignData,
    @field:SerializedName("livenessData") val liveness: LivenessData?
)

package io.unico.sdk.capture

import u8.c_2

internal data class CapturePayload(
    @field:c_2("currentCfg") val config: CaptureConfig,
    @field:c_2("signData") val sign: SignData,
    @field:c_2("livenessData") val liveness: LivenessData?
)

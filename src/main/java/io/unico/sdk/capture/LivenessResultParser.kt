package io.unico.sdk.capture

import android.content.Intent
import io.unico.liveness.sdk.core.LivenessResult
import io.unico.liveness.sdk.core.LivenessResultContract

/** Reads how the liveness screen ended from its result [code] and data, as [LivenessResultContract] does. */
class LivenessResultParser(private val code: ActivityResultCode) {
    fun parse(data: Intent?): LivenessResult = LivenessResultContract().parseResult(code.value, data)
}

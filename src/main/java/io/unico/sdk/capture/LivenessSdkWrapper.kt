package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

/**
 * The liveness SDK as [LivenessInitializer] drives it: clears its state, takes the camera's
 * listener and its language, and starts with a licence, its options and a licence listener.
 */
interface LivenessSdkWrapper {
    fun reset()

    fun setListener(listener: CaptureListener)

    fun setLocalization(code: OzLocalizationCode)

    fun init(
        context: Context,
        licenseSources: List<LicenseSource>,
        options: Any?,
        listener: StatusListener<LicensePayload>,
    )
}

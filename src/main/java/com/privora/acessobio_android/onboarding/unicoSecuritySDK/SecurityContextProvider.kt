/*
 * Wraps an Android Context as a zero-argument factory that builds a new SecurityDeviceService for
 * that context on each call.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import android.content.Context
import io.unico.sdk.capture.SecurityDeviceService

internal class SecurityContextProvider(
    private val context: Context
) : () -> SecurityDeviceService {

    override fun invoke(): SecurityDeviceService =
        SecurityDeviceService(context)
}

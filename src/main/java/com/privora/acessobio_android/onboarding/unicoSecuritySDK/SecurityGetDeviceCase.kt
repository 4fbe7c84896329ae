/*
 * Returns the SecurityDeviceService registered with SecurityServicesProvider, and throws
 * IllegalStateException when resolve yields null, so callers always get either a service or an
 * exception.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import io.unico.sdk.capture.SecurityDeviceService
import io.unico.sdk.capture.SecurityServicesProvider

/**
 * Resolves the registered [SecurityDeviceService], failing when none was registered.
 */
internal object SecurityGetDeviceCase : () -> SecurityDeviceService {

    override fun invoke(): SecurityDeviceService {
        val impl = SecurityServicesProvider.resolve(SecurityDeviceService::class)
        if (impl != null) {
            return impl as SecurityDeviceService
        }
        val s = ("").intern()

        throw IllegalStateException(SecurityDeviceService::class.simpleName + s)
    }
}

package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import ea.m_2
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

        throw m_2(SecurityDeviceService::class.a() + s)
    }
}

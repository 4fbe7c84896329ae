/*
 * Registers a SecurityDeviceService factory with SecurityServicesProvider when it is built, then
 * reads the device's identity and location on demand. The init block registers a
 * SecurityContextProvider for the given context. The lazy property later resolves that
 * registration through SecurityGetDeviceCase, so construction must finish before the first
 * getDeviceInfo call. getDeviceInfo runs on the supplied dispatcher, IO by default, and packs the
 * id and the coordinates into a DeviceInfoResult.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import android.content.Context
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.DeviceInfoResult
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.Geolocation
import io.unico.sdk.capture.SecurityDeviceService
import io.unico.sdk.capture.SecurityModule
import io.unico.sdk.capture.SecurityServicesProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exposes UnicoSecuritySDK actions
 *
 * @param [context] Android Context
 * @param [dispatcher] Coroutine Dispatcher
 */
class UnicoSecuritySDK(
    context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    init {
        SecurityServicesProvider.loadModules(
            listOf(
                SecurityModule {
                    SecurityServicesProvider.register(
                        SecurityDeviceService::class,
                        SecurityContextProvider(context)
                    )
                }
            )
        )
    }

    /**
     * Resolved once, on first access: SecurityGetDeviceCase can serve as the lazy initializer
     * because it is a () -> SecurityDeviceService, and it throws if nothing is registered.
     */
    private val securityGetDeviceCase: SecurityDeviceService by lazy(SecurityGetDeviceCase)

    suspend fun getDeviceInfo(): DeviceInfoResult =
        withContext(dispatcher) {
            val service = securityGetDeviceCase
            val device = service.getDevice()
            val id = device.deviceId()
            val latitude = device.location().latitude()
            val longitude = device.location().longitude()
            val geolocation = Geolocation(
                latitude = latitude,
                longitude = longitude
            )
            DeviceInfoResult(
                id = id,
                geolocation = geolocation
            )
        }
}

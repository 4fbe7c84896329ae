package io.unico.sdk.capture

/** Gives the capture settings and this device's data; implemented by [DeviceInfoRepositoryImpl]. */
interface DeviceInfoRepository {
    fun getSettings(): CaptureSettings

    suspend fun getDeviceInfo(): DeviceData
}

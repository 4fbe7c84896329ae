package io.unico.sdk.capture

/** The device-security library as [DeviceSecurityChecks] uses it: its device data, checks and client. */
interface DeviceSecurityModule {
    suspend fun getDeviceData(): String?
    fun getDeviceChecks(): DeviceCheckSet
    fun getSecurityClient(): SecurityClient
}

package io.unico.sdk.capture

/** The device checks of the device-security library ([DeviceSecurityModule]). */
interface DeviceCheckSet {
    fun possibleHookCheck(): Boolean
    fun debuggerDetected(): Boolean
    fun checkPotentialRootApps(): Boolean
    fun isAppFromPlayStore(): Boolean
    fun isSimulator(): Boolean
    fun isDeviceRooted(): Boolean
}

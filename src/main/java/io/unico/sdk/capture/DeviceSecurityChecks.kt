/*
 * Adapts a DeviceSecurityModule to many provider interfaces by forwarding each call to either the
 * module's device checks or its security client. The data reads catch any exception and turn it
 * into null or an empty string, so callers see a missing value instead of a failure. The boolean
 * checks and the write let exceptions reach the caller.
 */
package io.unico.sdk.capture

class DeviceSecurityChecks(private val securityModule: DeviceSecurityModule) : DeviceCheckProvider, EnvironmentCheckProvider, IntegrityCheckProvider, TamperCheckProvider, RuntimeCheckProvider, AppCheckProvider, SecurityDataProvider, DeviceDataProvider, SecurityStateProvider
{
    override suspend fun fetchDeviceData(): String? {
        return try {
            // An empty device data string is reported as null, the same as a thrown exception.
            securityModule.getDeviceData()?.takeIf {
                it.isNotEmpty()
            }
        } catch (err: Exception) {
            null
        }
    }

    override fun isHookDetected(): Boolean {
        return securityModule.getDeviceChecks().possibleHookCheck()
    }

    override fun isDebuggerDetected(): Boolean {
        return securityModule.getDeviceChecks().debuggerDetected()
    }

    override fun hasPotentialRootApps(): Boolean {
        return securityModule.getDeviceChecks().checkPotentialRootApps()
    }

    override fun isAppFromPlayStore(): Boolean {
        return securityModule.getDeviceChecks().isAppFromPlayStore()
    }

    override fun isSimulator(): Boolean {
        return securityModule.getDeviceChecks().isSimulator()
    }

    override fun isDeviceRooted(): Boolean {
        return securityModule.getDeviceChecks().isDeviceRooted()
    }

    // Unlike the other reads, a failure here yields an empty string, not null.
    override fun readSecurityValue(): String {
        return try {
            securityModule.getSecurityClient().tdlc2mx3()
        } catch (err: Exception) {
            ""
        }

    }

    // This call is not wrapped in try, so any exception from the client reaches the caller.
    override fun writeSecurityValue(value: String?) {
        securityModule.getSecurityClient().ga1m77e3(value)
    }

    override fun readOptionalSecurityValue(): String? {
        return try {
            securityModule.getSecurityClient().v4pza6qr()?.takeIf {
                it.isNotEmpty()
            }
        } catch (err: Exception) {
            null
        }
    }

}

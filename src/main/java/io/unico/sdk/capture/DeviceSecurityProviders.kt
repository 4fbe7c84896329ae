package io.unico.sdk.capture

// What the device-security checks give the capture, one concern each ([DeviceSecurityChecks] gives them all).

/** Tells whether the device is rooted. */
interface DeviceCheckProvider {
    fun isDeviceRooted(): Boolean
}

/** Tells whether the app runs on a simulator. */
interface EnvironmentCheckProvider {
    fun isSimulator(): Boolean
}

/** Tells whether apps that root a device are installed. */
interface IntegrityCheckProvider {
    fun hasPotentialRootApps(): Boolean
}

/** Tells whether the app is hooked. */
interface TamperCheckProvider {
    fun isHookDetected(): Boolean
}

/** Tells whether a debugger is attached. */
interface RuntimeCheckProvider {
    fun isDebuggerDetected(): Boolean
}

/** Tells whether the app was installed from the Play Store. */
interface AppCheckProvider {
    fun isAppFromPlayStore(): Boolean
}

/** Reads the value the security client keeps. */
interface SecurityDataProvider {
    fun readSecurityValue(): String
    fun readOptionalSecurityValue(): String?
}

/** Gives the device data of the security client; null when there is none. */
interface DeviceDataProvider {
    suspend fun fetchDeviceData(): String?
}

/** Writes the value the security client keeps. */
interface SecurityStateProvider {
    fun writeSecurityValue(value: String?)
}

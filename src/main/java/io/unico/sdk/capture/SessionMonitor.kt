package io.unico.sdk.capture

/** Started by [HostSetupTask] once the host key is stored. */
interface SessionMonitor {
    fun start()
}

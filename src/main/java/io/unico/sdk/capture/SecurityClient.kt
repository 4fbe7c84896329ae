package io.unico.sdk.capture

/**
 * The client of the device-security library ([DeviceSecurityModule]); its members keep the
 * library's own (shrunk) names: read the kept value, write it, read it where it may be absent.
 */
interface SecurityClient {
    fun tdlc2mx3(): String
    fun ga1m77e3(value: String?)
    fun v4pza6qr(): String?
}

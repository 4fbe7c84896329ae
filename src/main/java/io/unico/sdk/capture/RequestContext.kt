package io.unico.sdk.capture

/**
 * What one capture request is made for: the client, bundle and SDK version, and the capabilities
 * it sends ([RemoteCaptureDataSource] builds it, [CaptureRequestFactory] reads it).
 */
class RequestContext(
    private val clientId: String,
    private val bundleId: String,
    private val sdkVersion: String,
    private val capabilities: List<String>,
) {
    fun clientId(): String = clientId

    fun bundleId(): String = bundleId

    fun sdkVersion(): String = sdkVersion

    fun capabilities(): List<String> = capabilities

    private var token: String? = null
    private var sessionKey: String? = null

    fun setToken(token: String) { this.token = token }

    fun setSessionKey(sessionKey: String) { this.sessionKey = sessionKey }
}

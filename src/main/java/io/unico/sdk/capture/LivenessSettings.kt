package io.unico.sdk.capture

/**
 * What the face scan processor (FaceScanProcessor) is given to take the app's ID, report the
 * processing's count and state, and process a session's result for a client ID.
 */
interface LivenessSettings {
    fun setAppId(appId: Int)

    fun currentCount(): Int

    fun currentState(): Boolean?

    suspend fun process(clientId: String, listener: ScanEventListener)

    /** The name of the liveness licence ([LivenessInitializer]). */
    fun licenseName(): String?

    /** The options the liveness SDK is started with ([LivenessInitializer]). */
    fun sdkOptions(): Any?
}

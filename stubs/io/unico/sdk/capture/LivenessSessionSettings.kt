// Stand-in for the face scan processing service (a server that can't be had from this copy): every
// scan sent to it fails.
package io.unico.sdk.capture

/**
 * The face scan screen's [LivenessSettings]: keeps the app ID, counts the scans sent for
 * processing and keeps the last state reported. This copy has no service to upload a scan to,
 * so [process] reports the processing as failed.
 */
class LivenessSessionSettings : LivenessSettings {
    private var appId = 0
    private var count = 0
    private var state: Boolean? = null

    override fun setAppId(appId: Int) {
        this.appId = appId
    }

    override fun currentCount(): Int = count

    override fun currentState(): Boolean? = state

    override suspend fun process(clientId: String, listener: ScanEventListener) {
        count++
        listener.onError(ScanFailure("no face scan processing service in this build"))
    }

    /** The service hands out no liveness licence in this copy. */
    override fun licenseName(): String? = null

    /** Nor options for the liveness SDK. */
    override fun sdkOptions(): Any? = null
}

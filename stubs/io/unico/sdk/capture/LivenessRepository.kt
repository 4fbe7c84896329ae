// Stand-in for the liveness approval service (a server that can't be had from this copy): it approves
// no capture and stores no code or flag.
package io.unico.sdk.capture

/**
 * Sends a liveness capture for approval at the level set ([LivenessCaptureLauncher]) and keeps the
 * code and flag the approval stored. This copy has no approval service: every request is answered
 * "not approved", and nothing is stored.
 */
class LivenessRepository {
    private var level = 0
    private var code = 0
    private var flag: String? = null

    /** The liveness kind a [CaptureFlowFactory] session was built for. */
    var livenessType: LivenessType? = null
        private set

    constructor()

    constructor(livenessType: LivenessType) {
        this.livenessType = livenessType
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    suspend fun request(title: String, onResult: (Boolean) -> Unit) {
        onResult(false)
    }

    fun storedCode(): Int = code

    fun storedFlag(): String? = flag
}

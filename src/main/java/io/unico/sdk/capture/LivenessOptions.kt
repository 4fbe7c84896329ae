package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** Makes the request to encrypt a finished face scan session: the session's result. */
class LivenessOptions : CaptureEventHandler {
    override fun createScanRequest(sessionResult: FaceTecSessionResult): EncryptionRequest =
        EncryptionRequest(sessionResult)
}

package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** Makes the request sent for a finished face scan session (FaceScanProcessor, ScanEventHandler). */
interface CaptureEventHandler {
    fun createScanRequest(sessionResult: FaceTecSessionResult): EncryptionRequest
}

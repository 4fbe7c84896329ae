/*
 * Bridges a scan run started by FaceScanProcessor back to that processor and to the FaceTec
 * callback: each event either forwards a value, cancels the session, or advances it with the
 * response's scan result blob.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionResult

class ScanEventHandler internal constructor(
    private val processor: FaceScanProcessor,
    private val sessionResult: FaceTecSessionResult,
    private val faceTecFaceScanResultCallback: FaceTecFaceScanResultCallback
) : ScanEventListener {
    override fun onSuccess(success: Boolean) {
        processor.onSuccess(success)
    }

    /**
     * Trata possíveis exceções: informa o erro e cancela a sessão.
     * @param exception falha ocorrida no processamento
     */
    override fun onError(exception: ScanFailure) {
        // Every failure, whatever its kind, is reported with the same code 37 before the session
        // is cancelled.
        val trajectories = processor.onError
        trajectories.invoke(CaptureResult.Error(37))
        faceTecFaceScanResultCallback.cancel()
    }

    /**
     * Cancela a sessão e finaliza o processamento.
     */
    override fun onFinished() {
        faceTecFaceScanResultCallback.cancel()
        processor.finish(sessionResult)
    }

    override fun onNextStep(token: ScanResponse) {
        faceTecFaceScanResultCallback.proceedToNextStep(token.result().scanResultBlob())
    }

    override suspend fun requestSecret(): String {
        val onSecretFinished = processor.createSecret
        // The request is built from the stored session result, and a null secret becomes an empty
        // string.
        return onSecretFinished(processor.eventHandler.createScanRequest(sessionResult)) ?: ""
    }

    /**
     * Readiness needs no action here.
     */
    override fun onReady() {
    }
}

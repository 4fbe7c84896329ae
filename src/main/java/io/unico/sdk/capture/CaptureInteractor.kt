/*
 * Declares every call the capture screen's presenter can make on its interactor. Through the
 * companion's invoke, CaptureInteractor(useCase) builds a CaptureInteractorImpl, which passes each
 * call unchanged to the registered DefaultCaptureInteractor.
 */
package io.unico.sdk.capture

/** The capture screen's interactor: the calls DefaultCaptureInteractor serves for the presenter. */
interface CaptureInteractor {
    fun close()
    fun requestLabel(): String
    fun reportError(languageIndex: Int, encoded: String)
    fun cancelCapture()
    fun requestToken()
    fun start(): Boolean?
    fun stop()
    fun validate(selected: CaptureRequest): Boolean
    fun configure(defaultValue: CaptureMode, getCurrent: String): Boolean?
    fun applyConfiguration(): Boolean?
    fun setup(urls: String, password: String): Boolean
    fun setStartTime(token: Long)
    fun reset()
    fun deliverResult(mode: CaptureResult)
    fun addStep(cameraDetected: Boolean?, documentOrigin: CaptureStep)
    fun setDelay(delaySelfie: Int)
    fun processDocument(isForceDisk: Boolean, response: String?, stage: Boolean, mode: UnicoCheckCameraOpenerDocument): String
    fun setTimings(id: Long, keyEvent: Long, RememberAccountChecked: Long)
    fun track(vb: CaptureEvent)
    fun setMetrics(d: CaptureMetrics)

    companion object {
        /** The interactor over a use case (UseCaseInteractorProvider): a [CaptureInteractorImpl]. */
        operator fun invoke(useCase: CaptureUseCase): CaptureInteractor = CaptureInteractorImpl(useCase)
    }
}

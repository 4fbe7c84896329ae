/*
 * Passes every CaptureInteractor call, with its arguments and result, to one delegate taken from
 * DependencyRegistry on first use. repository and useCase are only stored, and the constructor
 * used decides which one is null. If no DefaultCaptureInteractor is registered, the first call
 * throws CaptureException with that class name. Because a failed lazy initializer is not cached,
 * later calls try the lookup again.
 */
package io.unico.sdk.capture

/**
 * The [CaptureInteractor] built over a [CaptureRepository] (CaptureInteractorProvider) or a
 * [CaptureUseCase] (UseCaseInteractorProvider, through `CaptureInteractor(useCase)`). No file shows
 * calls of its own: its calls are those of the registered [DefaultCaptureInteractor], the class
 * of the tree that does the interactor's job, looked up on the first call.
 */
class CaptureInteractorImpl private constructor(
    val repository: CaptureRepository?,
    val useCase: CaptureUseCase?,
) : CaptureInteractor {

    /**
     * Leaves useCase null.
     */
    constructor(repository: CaptureRepository) : this(repository, null)

    /**
     * Leaves repository null.
     */
    constructor(useCase: CaptureUseCase) : this(null, useCase)

    /**
     * The default lazy is synchronized, so concurrent first calls resolve the delegate only once.
     * The registered instance must also be a CaptureInteractor to be stored here.
     */
    private val interactor: CaptureInteractor by lazy {
        DependencyRegistry.resolve(DefaultCaptureInteractor::class)
            ?: throw CaptureException(DefaultCaptureInteractor::class.java.name)
    }

    override fun close() = interactor.close()
    override fun requestLabel(): String = interactor.requestLabel()
    override fun reportError(languageIndex: Int, encoded: String) = interactor.reportError(languageIndex, encoded)
    override fun cancelCapture() = interactor.cancelCapture()
    override fun requestToken() = interactor.requestToken()
    /**
     * Returns the delegate's result as it is, null included.
     */
    override fun start(): Boolean? = interactor.start()
    override fun stop() = interactor.stop()
    override fun validate(selected: CaptureRequest): Boolean = interactor.validate(selected)
    /**
     * Both arguments reach the delegate in the same order.
     */
    override fun configure(defaultValue: CaptureMode, getCurrent: String): Boolean? =
        interactor.configure(defaultValue, getCurrent)
    override fun applyConfiguration(): Boolean? = interactor.applyConfiguration()
    override fun setup(urls: String, password: String): Boolean = interactor.setup(urls, password)
    override fun setStartTime(token: Long) = interactor.setStartTime(token)
    override fun reset() = interactor.reset()
    override fun deliverResult(mode: CaptureResult) = interactor.deliverResult(mode)
    override fun addStep(cameraDetected: Boolean?, documentOrigin: CaptureStep) =
        interactor.addStep(cameraDetected, documentOrigin)
    override fun setDelay(delaySelfie: Int) = interactor.setDelay(delaySelfie)
    /**
     * response may be null and is passed on unchanged.
     */
    override fun processDocument(
        isForceDisk: Boolean,
        response: String?,
        stage: Boolean,
        mode: UnicoCheckCameraOpenerDocument,
    ): String = interactor.processDocument(isForceDisk, response, stage, mode)
    /**
     * The three timing values keep their order.
     */
    override fun setTimings(id: Long, keyEvent: Long, RememberAccountChecked: Long) =
        interactor.setTimings(id, keyEvent, RememberAccountChecked)
    override fun track(vb: CaptureEvent) = interactor.track(vb)
    override fun setMetrics(d: CaptureMetrics) = interactor.setMetrics(d)
}

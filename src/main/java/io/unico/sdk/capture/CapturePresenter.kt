package io.unico.sdk.capture

/**
 * The capture screen's presenter, over the registered [CaptureInteractor] (CapturePresenterProvider builds it).
 * It is also the screen's [CaptureController] (CaptureControllerProvider builds it as `CaptureController(interactor)`):
 * loading and activating start the interactor, deactivating stops it, clearing closes it, and its text is the
 * interactor's label. [ControllerState] and [ControllerEvent] carry nothing, so rendering and events change nothing.
 */
open class CapturePresenter(val interactor: CaptureInteractor) : CaptureController {
    override fun load() {
        interactor.start()
    }

    override fun setActive(enabled: Boolean) {
        if (enabled) interactor.start() else interactor.stop()
    }

    override fun render(state: ControllerState) = Unit

    override suspend fun fetchText(): String = interactor.requestLabel()

    override fun onEvent(event: ControllerEvent) = Unit

    override fun clear() {
        interactor.close()
    }
}

/** `CaptureController(interactor)`: the [CaptureController] over an interactor, a [CapturePresenter]. */
fun CaptureController(interactor: CaptureInteractor): CaptureController = CapturePresenter(interactor)

package io.unico.sdk.capture

/** The capture screen's presenter, over the registered [CaptureInteractor] (CapturePresenterProvider builds it). */
open class CapturePresenter(val interactor: CaptureInteractor)

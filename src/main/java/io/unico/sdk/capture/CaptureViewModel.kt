package io.unico.sdk.capture

/** The capture screen's view model, over the registered [CaptureInteractor] (ReferrerProvider builds it). */
class CaptureViewModel(val interactor: CaptureInteractor)

package io.unico.sdk.capture

/** The [Presenter] over the registered [CaptureDependencies]. */
class DefaultPresenter(private val dependencies: CaptureDependencies) : Presenter

package io.unico.sdk.capture

/** What [PresenterFactory] hands out, built on the registered [CaptureDependencies]. */
interface Presenter

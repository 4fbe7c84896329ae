package io.unico.sdk.capture

/** The parts of a capture CaptureComponentsFactory gathers from the registry: service, repository, listener, handler and store. */
data class CaptureComponents(
    val service: CaptureService,
    val repository: CaptureRepository,
    val listener: CaptureListener,
    val handler: CaptureHandler,
    val store: CaptureStore,
)

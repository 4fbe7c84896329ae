package io.unico.sdk.capture

/** The session's liveness use case, over a [LivenessRepository]. */
class LivenessUseCase(val repository: LivenessRepository)

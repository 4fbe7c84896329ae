package io.unico.sdk.capture

/** The session's location use case, over a [LocationRepository]. */
class LocationUseCase(val repository: LocationRepository)

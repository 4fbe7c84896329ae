package io.unico.sdk.capture

/** The session's image use case, over an [ImageRepository]. */
class ImageUseCase(val repository: ImageRepository)

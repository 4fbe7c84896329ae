package io.unico.sdk.capture

/** The session's images, over an [ImageStorage]. */
class ImageRepository(val storage: ImageStorage)

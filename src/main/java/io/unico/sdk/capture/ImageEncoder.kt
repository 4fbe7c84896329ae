package io.unico.sdk.capture

/** Encodes captured images; registered in the service locator by UnicoCheckLoader. */
class ImageEncoder

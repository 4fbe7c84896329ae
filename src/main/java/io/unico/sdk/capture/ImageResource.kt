package io.unico.sdk.capture

/** Built by [ImageResourceProvider]; callers use no members. */
class ImageResource

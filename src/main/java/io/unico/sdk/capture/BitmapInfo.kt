package io.unico.sdk.capture

/** Bitmap details of a [DecodedConfig]; its users read no members of it. */
class BitmapInfo

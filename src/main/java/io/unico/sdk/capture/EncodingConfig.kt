package io.unico.sdk.capture

/** Named only as a type, by [ContentEncoder]; they use no members of it. */
class EncodingConfig

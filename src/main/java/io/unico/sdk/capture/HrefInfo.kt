package io.unico.sdk.capture

/** Named only as a type, by [HrefSource]; they use no members of it. */
class HrefInfo

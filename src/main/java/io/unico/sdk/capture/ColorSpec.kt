package io.unico.sdk.capture

/** Named only as a type, by [ColorProvider]; they use no members of it. */
class ColorSpec

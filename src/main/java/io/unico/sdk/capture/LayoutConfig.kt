package io.unico.sdk.capture

/** Named only as a type, by [LayoutConfigSource]; they use no members of it. */
class LayoutConfig

package io.unico.sdk.capture

/** Named only as a type, by [FrameConfigListener]; they use no members of it. */
class FrameConfig

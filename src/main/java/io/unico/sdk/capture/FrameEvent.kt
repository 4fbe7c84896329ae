package io.unico.sdk.capture

/** Named only as a type, by [FrameListener]; they use no members of it. */
class FrameEvent

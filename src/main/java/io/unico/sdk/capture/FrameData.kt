package io.unico.sdk.capture

/** Named only as a type, by [FrameStage]; they use no members of it. */
class FrameData

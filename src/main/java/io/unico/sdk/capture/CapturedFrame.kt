package io.unico.sdk.capture

/** Named only as a type, by [FrameStore] and [FrameUseCase]; they use no members of it. */
class CapturedFrame

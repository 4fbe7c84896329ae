package io.unico.sdk.capture

/** Keeps the captured frame; [SetFrameUseCase] stores through it. */
interface FrameStore {
    fun store(value: CapturedFrame)
}

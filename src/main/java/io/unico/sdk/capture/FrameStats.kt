package io.unico.sdk.capture

/** The frame counts of a capture trace. */
data class FrameStats(
    val duration: Int?,
    val insufficientC2kFrames: Int?,
    val insufficientFrames1sTotal: Int?,
    val mostUsefulLag8: Int?,
)

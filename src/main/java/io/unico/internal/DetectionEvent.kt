/*
 * Defines the closed set of detection events; payload-free cases are singleton objects matched by
 * identity, while cases carrying text, feedback, a bitmap or an error are data classes compared by
 * value, so a when over this class must name every case to be exhaustive.
 */
package io.unico.internal

import android.graphics.Bitmap

/**
 * Events of the liveness detection. FrameEvaluation emits the per-frame ones (Pending,
 * PositionAccepted, Warning, FrameCaptured, ...); LivenessController reacts to the screen-level
 * ones (FaceFitted, NotCentered, PhotoTaken, Timeout, ...).
 */
internal sealed class DetectionEvent {
    object None : DetectionEvent()

    /**
     * Both texts are nullable; subText defaults to null when only a main hint is given.
     */
    data class Hint(val text: String?, val subText: String? = null) : DetectionEvent()

    object NoFace : DetectionEvent()

    object FaceDetected : DetectionEvent()

    /**
     * DetectionFeedback.event() builds this case with its feedback; the default null leaves the
     * reason unset.
     */
    data class NotCentered(val result: DetectionFeedback? = null) : DetectionEvent()

    object FaceFitted : DetectionEvent()

    data class PhotoTaken(val photo: Bitmap) : DetectionEvent()

    object VideoRecorded : DetectionEvent()

    object LowLight : DetectionEvent()

    object Aborted : DetectionEvent()

    object Timeout : DetectionEvent()

    data class Failure(val error: Throwable) : DetectionEvent()

    object Pending : DetectionEvent()

    object TimedOut : DetectionEvent()

    object Interrupted : DetectionEvent()

    object PositionRejected : DetectionEvent()

    object PositionAccepted : DetectionEvent()

    data class Warning(val feedback: DetectionFeedback?) : DetectionEvent()

    data class FrameCaptured(val frame: Bitmap) : DetectionEvent()

    object ActionPerformed : DetectionEvent()

    object ActionTimedOut : DetectionEvent()

    object Completed : DetectionEvent()
}

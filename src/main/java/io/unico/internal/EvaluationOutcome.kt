package io.unico.internal

/** What one ActionDetector rule decides about a frame. */
internal enum class EvaluationOutcome {
    /** Positioning: the face is placed, the action can start. */
    READY,

    /** The frame breaks the session off (e.g. the face left the frame). */
    INTERRUPTED,

    /** The position or quality is not acceptable. */
    REJECTED,

    /** The frame cannot be judged. */
    INVALID,

    /** The action is over and the captured frame is the result. */
    FINISHED,

    /** Keep this frame as the action's frame. */
    CAPTURE_FRAME,

    /** The frame kept so far is good enough. */
    FRAME_READY,

    /** The user performed the action. */
    PERFORMED
}

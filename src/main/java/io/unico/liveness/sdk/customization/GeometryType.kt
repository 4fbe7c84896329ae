package io.unico.liveness.sdk.customization

/**
 * The shape of the face frame. [ratio] is the frame's height over its width (the face frame view
 * sizes its half-height as half-width times [ratio]); [radius] is the corner radius in pixels of
 * the rounded shapes (0 for the round ones).
 */
sealed class GeometryType(val ratio: Float, open val radius: Float = 0f) {

    /** A circle. */
    object Circle : GeometryType(1f)

    /** An oval, as high as the face frame's default aspect ratio. */
    object Oval : GeometryType(DEFAULT_RATIO)

    /** A rectangle with rounded corners of [radius] pixels. */
    data class Rectangle(override val radius: Float) :
        GeometryType(DEFAULT_RATIO, radius)

    /** A square with rounded corners of [radius] pixels. */
    data class Square(override val radius: Float) : GeometryType(1f, radius)

    private companion object {
        /** The face frame view's default aspect ratio (FaceFrameView.FRAME_DEFAULT_ASPECT_RATIO). */
        const val DEFAULT_RATIO = 1.6f
    }
}

package io.unico.liveness.sdk.customization

/**
 * The face frame of the liveness screen: its shape, the stroke colours while the face is aligned
 * and while it is not, the stroke's alpha (percent), width and padding (dp), and the frame's
 * vertical position (percent of the free height: 0 at the top, 100 at the bottom), and the colours
 * of its lines and horizontal lines where they are set.
 */
data class FaceFrameCustomization @JvmOverloads constructor(
    var geometryType: GeometryType = GeometryType.Oval,
    var strokeFaceAlignedColor: Color = Color.ColorInt(android.graphics.Color.GREEN),
    var strokeFaceNotAlignedColor: Color = Color.ColorInt(android.graphics.Color.WHITE),
    var strokeAlpha: Int = 100,
    var strokeWidth: Int = 6,
    var strokePadding: Int = 3,
    var verticalPosition: Int = 50,
    var lineColor: Color? = null,
    var horizontalLineColor: Color? = null
)

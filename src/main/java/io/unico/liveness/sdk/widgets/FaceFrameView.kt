/*
 * Draws a full-view overlay: a tinted background with a frame-shaped region cleared to
 * transparent, an optional edge gradient inside that region, and a colored outline around it. A
 * brief full-green flash can replace all of this. onSizeChanged derives frameRect, the outline
 * scale matrix and framePath, and onDraw only paints from those cached objects. The faceFitted,
 * gradientOrientation and relativeWidth setters change paints or geometry and then invalidate.
 * Frame geometry is computed only after relativeWidth is non-null. The gradient shader captures
 * frameRect at the moment gradientOrientation is set, so it should be set after the geometry
 * exists.
 */
package io.unico.liveness.sdk.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import io.unico.internal.CallDispatcher
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.customization.FaceFrameCustomization
import io.unico.liveness.sdk.customization.GeometryType
import io.unico.liveness.sdk.customization.HintAnimation
import io.unico.liveness.sdk.customization.Orientation
import io.unico.liveness.sdk.customization.UICustomization


internal class FaceFrameView : View {

    /**
     * Both customization objects are read from the global SDK config once, at construction, so
     * later config changes do not reach an existing view.
     */
    private val frameCustomization: FaceFrameCustomization =
        OzLivenessSDK.config.customization.faceFrameCustomization
    private val hintAnimation: HintAnimation =
        OzLivenessSDK.config.customization.hintAnimation

    private var frameRatio = 0.75f

    private val backgroundRect = RectF()
    /**
     * Bounds of the cleared frame, already widened by the stroke width on every side. The gradient
     * and the path are built from it.
     */
    val frameRect = RectF()
    internal var faceRect: RectF? = null

    private val framePath = Path()
    private var frameStrokeScaleMatrix: Matrix = Matrix()

    private var transparentPaint: Paint
    var backgroundPaint: Paint
    private val flashPaint: Paint
    val strokePaint: Paint
    private val gradientPaint: Paint

    internal var debugVisualization: Boolean = false

    /**
     * Any change repaints at once. While true, onDraw paints only the green rectangle.
     */
    private var flash: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The stroke color is only recomputed on an actual change, so setting the same value
     * repeatedly costs no redraw.
     */
    var faceFitted: Boolean = false
        set(value) {
            if (value != field) {
                val strokeColor = if (value) frameCustomization.strokeFaceAlignedColor else
                    frameCustomization.strokeFaceNotAlignedColor
                strokePaint.color = strokeColor.getColor(context, frameCustomization.strokeAlpha)
                invalidate()
            }
            field = value
        }

    /**
     * The gradient runs from the hint color to transparent over 30% of the frame's size, inward
     * from the chosen edge. null or any other value uses the top edge. For example, a frame with
     * top 200 and height 600 gets a gradient from y=200 to y=380. reset() clears all earlier paint
     * state before the new shader is attached.
     */
    var gradientOrientation: Orientation? = null
        set(value) {
            if (field != value) {
                val colors = intArrayOf(
                    hintAnimation.hintGradientColor.getColor(context, hintAnimation.hintGradientOpacity),
                    Color.TRANSPARENT
                )
                gradientPaint.apply {
                    reset()
                    shader = when (value) {
                        Orientation.BOTTOM ->
                            LinearGradient(0F, frameRect.bottom,
                                0F, frameRect.bottom - (frameRect.height() * 0.3f),
                                colors, null, Shader.TileMode.CLAMP)
                        Orientation.LEFT ->
                            LinearGradient(frameRect.left, 0F,
                                frameRect.left + (frameRect.width() * 0.3f), 0F,
                                colors, null, Shader.TileMode.CLAMP)
                        Orientation.RIGHT ->
                            LinearGradient(frameRect.right, 0F,
                                frameRect.right - (frameRect.width() * 0.3f), 0F,
                                colors, null, Shader.TileMode.CLAMP)
                        else ->
                            LinearGradient(0F, frameRect.top,
                                0F, frameRect.top + (frameRect.height() * 0.3f),
                                colors, null, Shader.TileMode.CLAMP)
                    }
                }
                invalidate()
            }
            field = value
        }

    /**
     * A new value reruns the geometry at the current size, because onSizeChanged is the only place
     * frameRect and framePath are computed.
     */
    internal var relativeWidth: Float? = null
        set(value) {
            if (value != field) {
                field = value
                onSizeChanged(width, height, width, height)
                invalidate()
            }
        }

    constructor(context: Context) : super(context, null) {
        transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
            // CLEAR sets covered pixels to transparent instead of painting a color. This is what
            // punches the frame out of the background on the hardware layer set below.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            val backgroundCustomization = OzLivenessSDK.config.customization.backgroundCustomization
            color = backgroundCustomization.backgroundColor.getColor(context, backgroundCustomization.backgroundAlpha)
        }

        flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GREEN
        }

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // The stroke width is the Float that CallDispatcher.dispatch returns for the
            // configured strokeWidth and the context.
            strokeWidth = CallDispatcher.dispatch(
                arrayOf<Any>(frameCustomization.strokeWidth.toFloat(), context),
                2073695805, -2073695805, System.currentTimeMillis().toInt()
            ) as Float
            color = frameCustomization.strokeFaceNotAlignedColor
                .getColor(context, frameCustomization.strokeAlpha)
        }

        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
        }

        // Drawing into a separate layer keeps the CLEAR xfermode from erasing anything outside
        // this view.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            val backgroundCustomization = OzLivenessSDK.config.customization.backgroundCustomization
            color = backgroundCustomization.backgroundColor
                .getColor(context, backgroundCustomization.backgroundAlpha)
        }

        flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GREEN
        }

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = CallDispatcher.dispatch(
                arrayOf<Any>(frameCustomization.strokeWidth.toFloat(), context),
                2073695805, -2073695805, System.currentTimeMillis().toInt()
            ) as Float
            color = frameCustomization.strokeFaceNotAlignedColor
                .getColor(context, frameCustomization.strokeAlpha)
        }

        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
        }

        setWillNotDraw(false)

        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Replaces only the background color with the one from a default UICustomization. No alpha is
     * passed.
     */
    fun forceLightMode(context: Context) {
        val customization = UICustomization()
        backgroundPaint.color = customization.backgroundCustomization.backgroundColor.getColor(context)
        invalidate()
    }

    /**
     * Each call posts its own reset on the main looper, so overlapping calls end 150 ms after the
     * first one's reset runs.
     */
    internal fun flash() {
        flash = true
        Handler(Looper.getMainLooper()).postDelayed({
            flash = false
            invalidate()
        }, 150L)
    }

    /**
     * Drawing order matters. The background is drawn first, then the frame is cleared, and then
     * the gradient is painted into the cleared area. Reordering these steps would hide the
     * gradient or leave the frame filled.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (flash) {
            canvas.drawRect(backgroundRect, flashPaint)
            return
        }
        canvas.drawRect(backgroundRect, backgroundPaint)
        canvas.drawPath(framePath, transparentPaint)
        canvas.drawPath(framePath, gradientPaint)
        val matrix: Matrix = frameStrokeScaleMatrix
        // restoreToCount in finally keeps the scale matrix from leaking into later drawing on this
        // canvas, even if drawing throws.
        val save = canvas.save()
        canvas.concat(matrix)
        try {
            canvas.drawPath(framePath, strokePaint)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The padding between the frame and its outline is the dispatched strokePadding value
        // times 1.5.
        val horizontalScale = (CallDispatcher.dispatch(
            arrayOf<Any>(frameCustomization.strokePadding.toFloat(), context),
            2073695805, -2073695805, System.currentTimeMillis().toInt()
        ) as Float) * 1.5f

        // recalculating geometry
        relativeWidth?.let {
            val maxWidth = 0.95f
            val defWidth = 0.9f

            // centerX simplifies to width/2. For example, with height 1600, width 1080 and ratio
            // 0.75, portraitHeight is 1200 and hCropOffset is 60, giving 600 - 60 = 540.
            val portraitHeight = height * frameRatio
            val hCropOffset = (portraitHeight - width) / 2f
            val relMaxWidth = it * portraitHeight
            // If relativeWidth times portraitHeight is under 95% of the width, it sets the frame
            // width. Otherwise 90% of the width is used. With 0.7: 840 < 1026, so the half-width
            // is 420. With 0.9: 1080 ≥ 1026, so the half-width is 486.
            val shorterSideMax = if (relMaxWidth < maxWidth * width) relMaxWidth else null
            val shorterSide = (shorterSideMax ?: defWidth * width) / 2f

            val centerX = (portraitHeight / 2f - hCropOffset).roundToPixels()
            val sWidth = shorterSide.roundToPixels()
            val lHeight = (sWidth * frameCustomization.geometryType.ratio).roundToPixels()
            // verticalPosition 0 places the frame's top at y=0, and 100 places its bottom at the
            // view's height. Values in between interpolate linearly.
            val centerY = (lHeight + (height - lHeight * 2) * (frameCustomization.verticalPosition / 100f)).toInt()

            backgroundRect.set(0f, 0f,
                w.toFloat(),
                h.toFloat())

            frameRect.set(
                centerX - sWidth - strokePaint.strokeWidth,                                 // left
               centerY - lHeight - strokePaint.strokeWidth,                                // top
               centerX + sWidth + strokePaint.strokeWidth,                                 // right
               centerY + lHeight + strokePaint.strokeWidth                                 // bottom
            )
        }

        // A zero scale collapses the outline to a point, so nothing is stroked when strokeWidth is
        // 0.
        if (frameCustomization.strokeWidth == 0) {
            frameStrokeScaleMatrix.setScale(0f, 0f)
        } else {
            // The scale is about the frame's center, so the outline sits outside the cleared area
            // by half the padding on each side. For example, width 900 with padding 30 gives
            // 1.0333, which adds 15 px per side.
            frameStrokeScaleMatrix.setScale(1f + horizontalScale/frameRect.width(), 1f + horizontalScale/frameRect.height(),
                frameRect.centerX(), frameRect.centerY())
        }

        // Any geometry type other than these four leaves the path empty. Nothing is then cleared,
        // tinted or stroked.
        framePath.apply {
            reset()
            when (val type = frameCustomization.geometryType) {
                GeometryType.Circle, GeometryType.Oval -> {
                    addOval(frameRect, Path.Direction.CW)
                }
                is GeometryType.Rectangle, is GeometryType.Square -> {
                    addRoundRect(frameRect, type.radius, type.radius, Path.Direction.CW)
                }
                else -> Unit
            }
        }
    }

    companion object {
        const val FRAME_DEFAULT_ASPECT_RATIO = 1.6f
    }
}

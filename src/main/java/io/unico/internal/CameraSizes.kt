package io.unico.internal

import android.util.Size
import kotlin.math.abs

/** Picks the sizes a camera controller uses among those the camera offers. */
internal object CameraSizes {
    private val DEFAULT_VIDEO_SIZE = Size(1280, 720)

    /**
     * The configured video resolution when the camera offers it; else the largest offered size that
     * fits in it (1280x720 when none is configured); else the smallest offered size.
     */
    @JvmStatic
    fun chooseVideoSize(sizes: Array<Size>?, resolution: Size?): Size {
        val target = resolution ?: DEFAULT_VIDEO_SIZE
        val offered = sizes?.toList().orEmpty()
        if (offered.isEmpty()) return target
        offered.firstOrNull { it.width == target.width && it.height == target.height }?.let { return it }
        return offered.filter { it.width <= target.width && it.height <= target.height }
            .maxByOrNull { it.width.toLong() * it.height }
            ?: offered.minByOrNull { it.width.toLong() * it.height }!!
    }

    /**
     * The preview size whose aspect ratio is nearest the view's (width x height, in the sensor's
     * orientation), the largest of those that are not bigger than the view.
     */
    @JvmStatic
    fun choosePreviewSize(sizes: Array<Size>, width: Int, height: Int): Size? {
        if (sizes.isEmpty() || width <= 0 || height <= 0) return sizes.firstOrNull()
        val ratio = width.toFloat() / height
        val fitting = sizes.filter { it.width <= width && it.height <= height }.ifEmpty { sizes.toList() }
        val bestDistance = fitting.minOf { abs(it.width.toFloat() / it.height - ratio) }
        return fitting.filter { abs(it.width.toFloat() / it.height - ratio) - bestDistance < 0.01f }
            .maxByOrNull { it.width.toLong() * it.height }
    }
}

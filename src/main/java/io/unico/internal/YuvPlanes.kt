package io.unico.internal

import android.graphics.Rect
import android.media.Image

/** Copies samples of YUV image planes into a packed frame buffer (used by CameraFrame). */
internal object YuvPlanes {

    /**
     * Copies the part of [plane] inside [cropRect] into [out] from [offset], one sample every
     * [outPixelStride] bytes. [shift] is the plane's subsampling (0 for Y, 1 for the chroma planes),
     * applied to the crop rectangle.
     */
    @JvmStatic
    fun extractPlaneCropped(plane: Image.Plane, out: ByteArray, offset: Int, outPixelStride: Int, shift: Int, cropRect: Rect) {
        val left = cropRect.left shr shift
        val top = cropRect.top shr shift
        val width = cropRect.width() shr shift
        val height = cropRect.height() shr shift
        val buffer = plane.buffer
        var position = offset
        for (row in 0 until height) {
            val rowStart = (top + row) * plane.rowStride + left * plane.pixelStride
            for (column in 0 until width) {
                out[position] = buffer.get(rowStart + column * plane.pixelStride)
                position += outPixelStride
            }
        }
    }

    /**
     * Copies [width] x [height] samples of [plane] into [out] from [offset]; rows are [outRowStride]
     * bytes apart and samples [outPixelStride] bytes apart.
     */
    @JvmStatic
    fun extractPlane(out: ByteArray, offset: Int, outRowStride: Int, outPixelStride: Int, plane: Image.Plane, width: Int, height: Int) {
        val buffer = plane.buffer
        for (row in 0 until height) {
            val source = row * plane.rowStride
            val target = offset + row * outRowStride
            for (column in 0 until width) {
                out[target + column * outPixelStride] = buffer.get(source + column * plane.pixelStride)
            }
        }
    }
}

package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size
import io.unico.liveness.sdk.customization.OzConfig
import java.io.ByteArrayOutputStream

/**
 * Turns a camera frame into what ActionProcessor evaluates: the frame as a bitmap of the analysis
 * size, turned upright, and the readings measured on it ("brightness": mean luma, 0..1).
 */
internal class FrameReader(
    private val config: OzConfig,
    private val context: Context
) {
    /** How a frame is turned upright: clockwise rotation in degrees and a horizontal mirror. */
    data class Settings(val rotation: Int = 0, val mirror: Boolean = false)

    class Result(val readings: Map<String, MetricReading>, val bitmap: Bitmap)

    fun analyze(frame: CameraFrame, size: Size, settings: Settings): Result {
        val width = frame.width
        val height = frame.height
        val bytes = frame.frameBytes
        val lumaSize = width * height
        var luma = 0L
        for (i in 0 until lumaSize) {
            luma += bytes[i].toInt() and 0xff
        }
        val brightness = if (lumaSize == 0) 0f else luma.toFloat() / lumaSize / 255f
        // frameFlag means V before U (NV21); otherwise the chroma pairs are swapped into NV21 order.
        val nv21 = if (frame.frameFlag) bytes else bytes.copyOf().also { swapChroma(it, lumaSize) }
        val jpeg = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)
        val decoded = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        val matrix = Matrix()
        matrix.postRotate(settings.rotation.toFloat())
        if (settings.mirror) {
            matrix.postScale(-1f, 1f)
        }
        val upright = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        val bitmap = Bitmap.createScaledBitmap(upright, size.width, size.height, true)
        return Result(mapOf(BRIGHTNESS to MetricReading.Value(brightness)), bitmap)
    }

    private fun swapChroma(bytes: ByteArray, start: Int) {
        var i = start
        while (i + 1 < bytes.size) {
            val u = bytes[i]
            bytes[i] = bytes[i + 1]
            bytes[i + 1] = u
            i += 2
        }
    }

    companion object {
        const val BRIGHTNESS = "brightness"
    }
}

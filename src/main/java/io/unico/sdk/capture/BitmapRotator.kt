package io.unico.sdk.capture

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Rotates a bitmap by a right angle using one reused Matrix. rotateByRightAngle picks the angle,
 * and rotateBitmap builds a filtered, rotated copy. If building the copy throws, the input bitmap
 * is returned instead.
 */
class BitmapRotator(private val matrix: Matrix = Matrix()) {
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        var rotatedBitmap = bitmap
        try {
            val width = bitmap.width
            val height = bitmap.height
            // setRotate replaces any earlier rotation, so the shared matrix carries nothing over
            // between calls.
            matrix.setRotate(degrees.toFloat())

            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        } catch (e: Exception) {
            // On failure the original bitmap is returned unchanged.
        }
        return rotatedBitmap
    }

    fun rotateByRightAngle(degrees: Int, bitmap: Bitmap): Bitmap = when (degrees) {
        90 -> this.rotateBitmap(bitmap, 90)
        180 -> this.rotateBitmap(bitmap, 180)
        // 270 is applied as -90, which gives the same final orientation as a 270 degree turn.
        270 -> this.rotateBitmap(bitmap, -90)
        else -> bitmap

    }

    companion object
}

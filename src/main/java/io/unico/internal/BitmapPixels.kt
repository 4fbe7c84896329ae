/*
 * Reads each pixel of the bitmap with getPixel and copies its red, green and blue channels into a
 * batch-of-one float array indexed by row, column and channel.
 */
@file:JvmName("BitmapPixels")

package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color

// Converts the bitmap into a [1][height][width][3] array of RGB values.
fun Bitmap.toPixelArray(): Array<Array<Array<FloatArray>>> {
    val width = this.width
    val height = this.height
    val input = Array(1) { Array(height) { Array(width) { FloatArray(3) } } }
    for (y in 0 until height) {
        for (x in 0 until width) {
            val pixel = getPixel(x, y)
            // Values stay unscaled at 0 to 255, and alpha is dropped.
            input[0][y][x][0] = Color.red(pixel).toFloat()
            input[0][y][x][1] = Color.green(pixel).toFloat()
            input[0][y][x][2] = Color.blue(pixel).toFloat()
        }
    }
    return input
}

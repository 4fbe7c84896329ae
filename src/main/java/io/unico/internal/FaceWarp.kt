package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.max

/**
 * Bitmap helpers: a 3-point affine warp of a Bitmap onto a 112x112 reference template,
 * and a centered crop to a target size.
 */
object FaceWarp {

    /**
     * Warps the input Bitmap so that the first three landmarks land on the reference template
     * and scales the result to 112x112.
     *
     * @param bitmap The original input image as a Bitmap.
     * @param face5Points Landmark coordinates as [x, y] pairs, relative to the Bitmap's width and height.
     *                    Only the first three pairs are used.
     *
     * @return A new 112x112 Bitmap.
     */
    @JvmStatic
    fun alignFace(bitmap: Bitmap, face5Points: Array<DoubleArray>): Bitmap {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        val squareSize = max(originalWidth, originalHeight)

        // Reference points in a 112x112 template, scaled to the square size
        val referencePoints = arrayOf(
            doubleArrayOf(38.2946, 51.6963),
            doubleArrayOf(73.5318, 51.5014),
            doubleArrayOf(56.0252, 71.7366),
        )
        scaleCoords(referencePoints, squareSize.toDouble(), 112.0)

        val squareBitmap = copyToSquare(bitmap, squareSize)
        val warpedBitmap =
            warpToTemplate(squareBitmap, originalWidth, originalHeight, face5Points, referencePoints, squareSize)

        val result = scaleTo(warpedBitmap, 112)

        squareBitmap.recycle()
        warpedBitmap.recycle()

        return result
    }



    private fun copyToSquare(bitmap: Bitmap, squareSize: Int): Bitmap {
        val squareBitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(squareBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return squareBitmap
    }

    /**
     * Warps the given square Bitmap to the given template using 3-point affine transformation.
     *
     * @param squareBitmap The square bitmap of the original image.
     * @param originalWidth Width of the original image before padding.
     * @param originalHeight Height of the original image before padding.
     * @param face5Points Landmarks as [x, y] pairs relative to the original image size; the first three are used.
     * @param referencePoints 3x2 array of template points in the square bitmap's coordinate space.
     * @param squareSize The dimension of the square image.
     * @return Warped square Bitmap.
     */
    private fun warpToTemplate(
        squareBitmap: Bitmap,
        originalWidth: Int,
        originalHeight: Int,
        face5Points: Array<DoubleArray>,
        referencePoints: Array<DoubleArray>,
        squareSize: Int
    ): Bitmap {
        val warpedBitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(warpedBitmap)

        // Source points in the original bitmap's coordinate space
        val srcPoints = FloatArray(6)
        srcPoints[0] = face5Points[0][0].toFloat() * originalWidth
        srcPoints[1] = face5Points[0][1].toFloat() * originalHeight
        srcPoints[2] = face5Points[1][0].toFloat() * originalWidth
        srcPoints[3] = face5Points[1][1].toFloat() * originalHeight
        srcPoints[4] = face5Points[2][0].toFloat() * originalWidth
        srcPoints[5] = face5Points[2][1].toFloat() * originalHeight

        // Destination points in the square bitmap's coordinate space
        val dstPoints = FloatArray(6)
        dstPoints[0] = referencePoints[0][0].toFloat()
        dstPoints[1] = referencePoints[0][1].toFloat()
        dstPoints[2] = referencePoints[1][0].toFloat()
        dstPoints[3] = referencePoints[1][1].toFloat()
        dstPoints[4] = referencePoints[2][0].toFloat()
        dstPoints[5] = referencePoints[2][1].toFloat()

        val matrix = Matrix()
        matrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 3)

        canvas.drawBitmap(squareBitmap, matrix, null)
        return warpedBitmap
    }


    /**
     * Scales Bitmap to the target size.
     */
    private fun scaleTo(bitmap: Bitmap, targetSize: Int): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, false)
    }


    /**
     * Scales the given bitmap so that it covers the specified width and height,
     * then crops it to that size, centered on the image.
     *
     * @param bitmap Original bitmap.
     * @param targetHeight Desired crop height.
     * @param targetWidth Desired crop width.
     * @return Scaled and cropped bitmap of dimensions [targetWidth] x [targetHeight].
     */
    @JvmStatic
    fun centerCrop(bitmap: Bitmap, targetHeight: Int, targetWidth: Int): Bitmap {
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        // Calculate scaling factor to ensure image covers target dimensions
        val scale = max(targetWidth.toFloat() / originalWidth, targetHeight.toFloat() / originalHeight)
        val scaledWidth = originalWidth * scale
        val scaledHeight = originalHeight * scale

        val dx = (targetWidth - scaledWidth) / 2f
        val dy = (targetHeight - scaledHeight) / 2f

        val destRect = RectF(dx, dy, dx + scaledWidth, dy + scaledHeight)

        val output = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(bitmap, null, destRect, null)

        return output
    }


    private fun scaleCoords(points: Array<DoubleArray>, targetSize: Double, standardImageSize: Double) {
        for (i in points.indices) {
            for (j in points[i].indices) {
                points[i][j] /= standardImageSize
                points[i][j] *= targetSize
            }
        }
    }
}

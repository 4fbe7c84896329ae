package io.unico.internal

import android.view.Surface

internal object CameraUtils {
    /**
     * True when the sensor's width and height appear swapped on screen: a sensor mounted at 90 or
     * 270 degrees on a display in its natural orientation (rotation 0 or 180), or at 0 or 180 degrees
     * on a display turned by 90 or 270.
     */
    @JvmStatic
    fun areDimensionsSwapped(sensorOrientation: Int, displayRotation: Int): Boolean = when (displayRotation) {
        Surface.ROTATION_0, Surface.ROTATION_180 -> sensorOrientation == 90 || sensorOrientation == 270
        Surface.ROTATION_90, Surface.ROTATION_270 -> sensorOrientation == 0 || sensorOrientation == 180
        else -> false
    }
}

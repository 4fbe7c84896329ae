package io.unico.internal

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import io.unico.liveness.sdk.customization.OzConfig

/**
 * Follows the device's orientation while the camera runs (disable() stops it). Rotation is how far
 * the camera's frames are turned from upright: 90 and 270 are the usual sensor mountings; a sensor at
 * 0 or 180 has its width and height the other way round (INVERTED: the preview size is swapped).
 */
internal class OrientationTracker(
    private val config: OzConfig,
    context: Context
) : OrientationEventListener(context) {

    enum class Rotation(private val degrees: Int) {
        STANDARD(90),
        REVERSED(270),
        INVERTED(0),
        UPSIDE_DOWN(180);

        fun degrees(): Int = degrees

        /** The lens usually mounted at this rotation: back cameras at 90, front cameras at 270; -1 for none. */
        fun lensFacing(): Int = when (this) {
            STANDARD -> CameraCharacteristics.LENS_FACING_BACK
            REVERSED -> CameraCharacteristics.LENS_FACING_FRONT
            else -> -1
        }

        /** The rotation hint written into a recorded video. */
        fun orientationHint(): Int = degrees
    }

    @Volatile
    var orientation: Int = ORIENTATION_UNKNOWN
        private set

    init {
        if (canDetectOrientation()) enable()
    }

    override fun onOrientationChanged(orientation: Int) {
        this.orientation = orientation
    }
}

/*
 * Converts an optional head rotation into CaptureAngles as (yaw, pitch), using 0.0 for both when
 * it is null.
 */
package io.unico.sdk.capture

internal object CaptureAnglesMapper {
    @JvmStatic
    fun toCapturePicture(headRotation: HeadRotation?) = CaptureAngles(
        headRotation?.yaw() ?: 0.0,
        headRotation?.pitch() ?: 0.0
    )
}

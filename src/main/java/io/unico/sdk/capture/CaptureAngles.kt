package io.unico.sdk.capture

/** The yaw and pitch angles recorded with a capture. */
data class CaptureAngles(val yaw: Double, val pitch: Double)

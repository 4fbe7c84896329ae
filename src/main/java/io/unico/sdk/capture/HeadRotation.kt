package io.unico.sdk.capture

/** The rotation of the head in a capture: yaw and pitch, in degrees. */
class HeadRotation(private val yaw: Double, private val pitch: Double) {
    fun yaw(): Double = yaw
    fun pitch(): Double = pitch
}

package io.unico.sdk.capture

/** The camera side of a check: gives the head rotation it saw. */
interface CheckCamera {
    suspend fun getHeadRotation(): HeadRotation?
}

package io.unico.sdk.capture

/** Fetches the head rotation of the current capture, null when there is none. */
interface HeadRotationProvider {
    suspend fun fetchHeadRotation(): HeadRotation?
}

/*
 * Exposes a HeadRotationProvider as a CheckCamera by forwarding getHeadRotation as a suspend call.
 */
package io.unico.sdk.capture

internal class UnicoCheckCameraImpl(private val camera: HeadRotationProvider) : CheckCamera {
    override suspend fun getHeadRotation() = camera.fetchHeadRotation()
}

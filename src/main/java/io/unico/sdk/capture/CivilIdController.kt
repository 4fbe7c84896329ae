/*
 * Passes the civil-ID flag straight through to the capture listener.
 */
package io.unico.sdk.capture

class CivilIdController(private val listener: CaptureListener) {

    fun setCivilId(isCivilId: Boolean) {
        listener.setCivilId(isCivilId)
    }
}

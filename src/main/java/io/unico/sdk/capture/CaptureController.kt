package io.unico.sdk.capture

class CaptureController(private val listener: CaptureListener) {

    fun setCivilId(isCivilId: Boolean) {
        listener.setCivilId(isCivilId)
    }
}

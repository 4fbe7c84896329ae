package io.unico.sdk.capture

/** Receives capture updates. */
interface CaptureUpdateHandler {
    fun onUpdate(update: CaptureUpdate)
}

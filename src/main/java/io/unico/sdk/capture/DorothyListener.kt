package io.unico.sdk.capture

/**
 * Listens to the Dorothy liveness screen: receives its result, encrypts a result on request and
 * hears when the LED colour changes.
 */
interface DorothyListener {

    /** The capture ended with [result]; [onFinish] closes the screen once the result is handled. */
    fun finishWithResult(result: CaptureResult, metadata: CaptureMetadata?, onFinish: () -> Unit)

    /** Encrypts [result] and hands it to [callback]. */
    fun requestEncryption(result: CaptureResult, callback: EncryptedCallback)

    /** The LED colour was changed ([changed] true) or left as it was. */
    fun onLedColorChanged(changed: Boolean)
}

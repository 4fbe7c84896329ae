package io.unico.sdk.capture

/** Receives the encrypted form of a capture result; null when nothing could be encrypted. */
interface EncryptedCallback {
    fun onEncrypted(value: String?)
}

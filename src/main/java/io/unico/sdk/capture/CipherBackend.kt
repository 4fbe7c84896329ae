package io.unico.sdk.capture

/** The registered cipher a [TextCipher] uses (CipherProvider resolves it): decrypts text and keeps values under an IV. */
interface CipherBackend {
    fun decrypt(value: String): String
    fun store(iv: String, value: String)
    fun load(iv: String, value: String): String
}

package io.unico.sdk.capture

/** Encrypts text to Base64 and decrypts bytes, with the provider's key or a fixed [KeySlot] ([PayloadCipher]). */
interface PayloadCrypto {
    fun encrypt(s: String): String
    fun decrypt(bs: ByteArray, parent: KeySlot?): String?
}

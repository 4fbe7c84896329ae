package io.unico.sdk.capture

/** Encrypts the text that carries a payload's key and IV (SecureJsonEncoder); [PayloadCipher] does it with the provider's key. */
interface SessionKeyEncryptor {
    fun encrypt(s: String): String
}

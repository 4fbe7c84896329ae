package io.unico.sdk.capture

/** Encrypts text ([PublicKeyEncryptor]: with the public key); null for blank text. */
interface DataEncryptor {
    fun encrypt(string: String): String?
}

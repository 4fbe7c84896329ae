package io.unico.sdk.capture

/** Encrypts a payload into its JSON envelope, or signs it (SecureJsonEncoder). */
interface PayloadEncryptor {
    fun encrypt(description: PayloadRequest): String
    fun sign(description: PayloadRequest): String
}

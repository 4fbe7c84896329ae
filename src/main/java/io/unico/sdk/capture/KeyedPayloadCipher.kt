package io.unico.sdk.capture

/** A cipher that takes its key and IV with each call ([AesGcmCipher]); null when it can't. */
interface KeyedPayloadCipher {
    fun decrypt(cipherText: ByteArray, request: DecryptionContext?, response: CipherKeys?): String?
    fun encrypt(plainText: String, key: String?, iv: String?): String?
}

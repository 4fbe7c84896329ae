package io.unico.sdk.capture

/** Key and IV as text for [AesGcmCipher.decrypt]. */
interface CipherKeys {
    fun getKey(): String?
    fun getIv(): String?
}

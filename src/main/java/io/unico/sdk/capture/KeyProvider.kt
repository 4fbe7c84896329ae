package io.unico.sdk.capture

/** Gives the SDK's keys by type ([PublicKeyEncryptor] asks for the encryption key). */
interface KeyProvider {
    fun getKey(type: KeyType): PublicKeyEntry
}

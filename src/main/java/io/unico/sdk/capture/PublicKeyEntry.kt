package io.unico.sdk.capture

/** A key a [KeyProvider] gives: its public key as Base64 text (X.509). */
interface PublicKeyEntry {
    fun getPublicKey(): String
}

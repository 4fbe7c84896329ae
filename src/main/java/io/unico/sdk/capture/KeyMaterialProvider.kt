package io.unico.sdk.capture

/** Gives the key material a [PayloadCipher] encrypts and decrypts with. */
interface KeyMaterialProvider {
    fun loadKeyMaterial(): KeyMaterial
}

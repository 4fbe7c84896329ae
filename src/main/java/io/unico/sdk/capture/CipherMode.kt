package io.unico.sdk.capture

/** How a [DecryptionRequest] is decrypted. */
enum class CipherMode {
    DEFAULT
}

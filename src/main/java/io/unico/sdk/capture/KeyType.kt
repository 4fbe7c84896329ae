package io.unico.sdk.capture

/** The keys a [KeyProvider] holds. */
enum class KeyType {
    ENCRYPTION
}

package io.unico.sdk.capture

/** Resolves the SDK's host from a key and a decoded value; null when it has none. */
fun interface HostResolver {
    fun resolve(key: String, value: String): String?
}

package io.unico.sdk.capture

// The source ChildIndexProvider reads its flag from.
fun interface FlagSource {
    fun readFlag(): Boolean
}

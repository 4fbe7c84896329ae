package io.unico.sdk.capture

/** Resolves the value of a [TokenRequest], plain or scoped. */
interface TokenResolver {
    fun resolve(description: TokenRequest): String
    fun resolveScoped(description: TokenRequest): String
}

package io.unico.sdk.capture

/** Maps a token value before it is encoded for a scope. */
interface TokenMapper {
    fun map(value: String): String
}

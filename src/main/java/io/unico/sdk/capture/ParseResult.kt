package io.unico.sdk.capture

/** What a [ResultParser] made of a result: the media read, or why it could not be read. */
sealed class ParseResult {
    data class Success(val value: MediaResult?) : ParseResult()
    data class Failure(val error: String) : ParseResult()
}

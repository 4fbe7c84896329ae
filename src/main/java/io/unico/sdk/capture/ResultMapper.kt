package io.unico.sdk.capture

/** Maps a value to a result; null when it did not. */
interface ResultMapper {
    fun map(value: Any?): Any?
}

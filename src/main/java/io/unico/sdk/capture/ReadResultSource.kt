package io.unico.sdk.capture

/** Gives a [ReadResult] when read ([ResultReader]). */
interface ReadResultSource {
    fun read(): ReadResult
}

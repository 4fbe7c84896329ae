package io.unico.sdk.capture

class ResultReader(
    private val source: ResultSource
) {
    fun execute(): ReadResult = source.read()
}

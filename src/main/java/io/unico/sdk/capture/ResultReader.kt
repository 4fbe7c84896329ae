/*
 * Serves each execute call by returning whatever the injected ReadResultSource reads.
 */
package io.unico.sdk.capture

class ResultReader(
    private val source: ReadResultSource
) {
    fun execute(): ReadResult = source.read()
}

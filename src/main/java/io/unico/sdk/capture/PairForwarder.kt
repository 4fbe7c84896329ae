/*
 * Hands each pair of strings, unchanged and in order, to the consumer given at construction.
 */
package io.unico.sdk.capture

class PairForwarder(
    private val target: PairConsumer
) {
    fun forward(first: String, second: String) {
        target.accept(first, second)
    }
}

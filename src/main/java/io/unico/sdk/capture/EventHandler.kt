package io.unico.sdk.capture

/** Handles an event of type [P] and gives a result, null when it did not handle it. */
interface EventHandler<P, R> {
    fun handle(data: P): R
}

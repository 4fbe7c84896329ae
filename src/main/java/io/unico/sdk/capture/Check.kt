package io.unico.sdk.capture

/** A check that runs and gives its result. */
interface Check {
    fun execute(): Any
}

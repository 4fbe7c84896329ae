package io.unico.sdk.capture

/** Gives the current value a condition is checked against. */
interface ConditionSource {
    fun current(): Any?
}

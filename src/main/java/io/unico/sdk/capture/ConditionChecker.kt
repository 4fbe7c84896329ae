package io.unico.sdk.capture

/** Tells whether a value meets a condition. */
interface ConditionChecker {
    fun check(value: Any?): Boolean
}

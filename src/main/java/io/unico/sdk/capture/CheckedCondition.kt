/*
 * Satisfied when checker accepts source's current value, freshly read each call.
 */
package io.unico.sdk.capture

class CheckedCondition(
    private val checker: ConditionChecker,
    private val source: ConditionSource) : CaptureCondition {
        override fun isSatisfied(): Boolean = checker.check(source.current())
}

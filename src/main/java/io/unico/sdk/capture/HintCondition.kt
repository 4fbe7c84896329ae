/*
 * Satisfies a capture condition exactly while the wrapped hint is active.
 */
package io.unico.sdk.capture

class HintCondition(private val hint: CaptureHint) : CaptureCondition {
    override fun isSatisfied(): Boolean = hint.isActive()
}

package io.unico.sdk.capture

/** Evaluates an input; null when it gives no answer. */
interface InputEvaluator {
    fun evaluate(input: Any?): Boolean?
}

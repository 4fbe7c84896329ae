/*
 * Condition that passes what the source reads to the evaluator, counting a null verdict as
 * unsatisfied.
 */
package io.unico.sdk.capture

class DelegatedCheck(private val source: InputSource,
                     private val service: InputEvaluator
): CaptureCondition {

    override fun isSatisfied(): Boolean {
        return service.evaluate(source.read())?: false
    }

}

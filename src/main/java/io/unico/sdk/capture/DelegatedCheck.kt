package io.unico.sdk.capture

class DelegatedCheck(private val source: InputSource,
                     private val service: Evaluator
): BooleanCheck {

    override fun isSatisfied(): Boolean {
        return service.evaluate(source.read())?: false
    }

}

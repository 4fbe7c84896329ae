/*
 * Adapts CallbackChecker to the Mapper interface by casting the input to CheckRequest? and
 * returning the checker's result.
 */
package io.unico.sdk.capture

class CheckRequestMapper(private val checker: CallbackChecker) : Mapper<Any?, Any?> {

    private fun lookup(request: CheckRequest?): Boolean? {

        return checker.check(request)
    }

    override fun map(obj: Any?): Any? =
        lookup(obj as CheckRequest?)
}

/*
 * Adapts a BooleanCheck to Operation, ignoring the input and returning its result.
 */
package io.unico.sdk.capture

internal class BooleanCheckOperation(
    private val booleanCheck: BooleanCheck
) : Operation<Void, Boolean> {

    override fun execute(input: Void?): Boolean? {
        return booleanCheck.check()
    }
}

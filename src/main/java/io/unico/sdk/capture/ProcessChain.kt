/*
 * Hands a non-null input to each registered processor along with the current session context and
 * returns true; a null input runs nothing and returns null.
 */
package io.unico.sdk.capture

class ProcessChain(
    private val registry: Registry,
) : ResultHandler {
    override fun handle(input: Any?): Boolean? =
        input?.also {
            registry.values().forEach { processor ->
                processor.process(SessionContext.current.context(), it)
            }
        }?.let { true }
}

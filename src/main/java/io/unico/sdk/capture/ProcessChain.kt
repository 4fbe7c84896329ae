package io.unico.sdk.capture

class ProcessChain(
    private val registry: Registry,
) : Handler<Request?, Boolean?> {
    override fun handle(input: Request?): Boolean? =
        input?.also {
            registry.values().forEach { processor ->
                processor.process(SessionContext.current.context(), it)
            }
        }?.let { true }
}

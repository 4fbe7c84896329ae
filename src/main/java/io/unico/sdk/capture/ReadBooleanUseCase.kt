package io.unico.sdk.capture

/**
 * Returns whatever the BooleanSource reads; the capability argument is ignored.
 */
class ReadBooleanUseCase (private val source: BooleanSource) : UseCase<Void?, Boolean> {
    override fun execute(capability: Void?): Boolean {
        return this.source.read()
    }
}

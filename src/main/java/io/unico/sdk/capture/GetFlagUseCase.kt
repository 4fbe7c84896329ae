/*
 * Returns a boolean flag from a FlagProvider when the secondary constructor supplied one;
 * otherwise it returns the optional repository's flag, or null.
 */
package io.unico.sdk.capture

class GetFlagUseCase(
    private val repository: FlagRepository?
) : UseCase<Void?, Boolean?> {
    private var flagProvider: FlagProvider? = null

    constructor(flagProvider: FlagProvider) : this(null as FlagRepository?) {
        this.flagProvider = flagProvider
    }

    override fun execute(params: Void?): Boolean? {
        flagProvider?.let { return it.getFlag() }
        return repository?.getFlag()
    }
}

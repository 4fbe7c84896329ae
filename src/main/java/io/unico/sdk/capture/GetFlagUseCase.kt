package io.unico.sdk.capture

class GetFlagUseCase(
    private val repository: FlagRepository
) : UseCase<Void?, Boolean?> {
    override fun execute(params: Void?): Boolean? = repository.getFlag()
}

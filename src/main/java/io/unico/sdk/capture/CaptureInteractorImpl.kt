package io.unico.sdk.capture

/**
 * The [CaptureInteractor] built over a [CaptureRepository] (CaptureInteractorProvider) or a
 * [CaptureUseCase] (KeyShortcutProvider, through `CaptureInteractor(useCase)`). No file shows
 * calls of its own: its calls are those of the registered [DefaultCaptureInteractor], the class
 * of the tree that does the interactor's job.
 */
class CaptureInteractorImpl private constructor(
    val repository: CaptureRepository?,
    val useCase: CaptureUseCase?,
    interactor: CaptureInteractor,
) : CaptureInteractor by interactor {

    constructor(repository: CaptureRepository) : this(repository, null, registeredInteractor())

    constructor(useCase: CaptureUseCase) : this(null, useCase, registeredInteractor())

    private companion object {
        fun registeredInteractor(): CaptureInteractor =
            DependencyRegistry.resolve(DefaultCaptureInteractor::class)
                ?: throw CaptureException(DefaultCaptureInteractor::class.java.name)
    }
}

package io.unico.sdk.capture

/** A use case run with one argument; implemented by [FetchFlagUseCase]. */
interface ResultUseCase {
    fun execute(androidx: Any?): Any?
}

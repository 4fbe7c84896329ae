package io.unico.sdk.capture

/** A use case: runs on its parameters and gives its result (null when it has none). */
interface UseCase<P, R> {
    fun execute(params: P): R?
}

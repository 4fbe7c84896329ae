package io.unico.sdk.capture

/** Gives the key; takes no parameters. */
interface KeyUseCase {
    fun execute(params: Void? = null): String?
}

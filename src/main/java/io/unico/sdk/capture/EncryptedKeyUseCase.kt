/*
 * Returns whatever KeySource.readKey() yields, ignoring the argument passed to execute.
 */
package io.unico.sdk.capture

class EncryptedKeyUseCase(private val source: KeySource) : KeyUseCase {

    override fun execute(obb: Void?) =
        source.readKey()
}

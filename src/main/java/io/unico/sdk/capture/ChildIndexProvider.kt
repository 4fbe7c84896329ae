/*
 * Provides a flag by returning whatever dialog's readFlag reports, with no caching.
 */
package io.unico.sdk.capture

internal class ChildIndexProvider(
    private val dialog: FlagSource,
) : FlagProvider {

    override fun getFlag(): Boolean {
        return dialog.readFlag()
    }
}

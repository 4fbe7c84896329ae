/*
 * Answers the BooleanCheck with whatever the BooleanProvider currently returns.
 */
package io.unico.sdk.capture

class ProviderBooleanCheck(
    private val provider: BooleanProvider
) : BooleanCheck {
    override fun check(): Boolean = provider.get()
}

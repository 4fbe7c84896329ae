/*
 * Returns the delegate's string value, or an empty string when that value is null.
 */
package io.unico.sdk.capture

class DelegatingValueProvider(private val delegate: ValueSource<String>) : ValueProvider {
    override suspend fun provide(): Any = delegate.value() ?: ""
}

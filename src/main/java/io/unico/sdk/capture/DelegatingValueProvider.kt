package io.unico.sdk.capture

class DelegatingValueProvider(private val delegate: ValueSource) : ValueProvider {
    override suspend fun provideValue(): String = delegate.loadValue()
}

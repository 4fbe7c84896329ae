package io.unico.sdk.capture

/** The SDK's API module, built from two hidden strings (UnicoCheckLoader decodes them); it registers nothing of its own here. */
class ApiModule(private val first: String, private val second: String) : DependencyModule {
    override fun inject() {}
}

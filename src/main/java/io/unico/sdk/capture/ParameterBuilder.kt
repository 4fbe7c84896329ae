package io.unico.sdk.capture

/** Builds the request parameter [RequestUseCase] sends from a resource name. */
fun interface ParameterBuilder {
    fun build(resource: String): String
}

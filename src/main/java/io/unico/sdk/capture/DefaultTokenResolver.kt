package io.unico.sdk.capture

/**
 * [TokenResolver] that resolves the values of a [TokenRequest] through a [TokenEncoder].
 */
class DefaultTokenResolver(
    private val encoder: TokenEncoder,
    private val mapper: TokenMapper
) : TokenResolver {

    override fun resolve(description: TokenRequest): String {
        return encoder.encode(description.value())
    }

    override fun resolveScoped(description: TokenRequest): String {
        val mappedToken = mapper.map(description.value())
        return encoder.encodeScoped(mappedToken, description.scope())
    }
}

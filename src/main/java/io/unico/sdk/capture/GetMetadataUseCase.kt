/*
 * Exposes metadata retrieval by delegating each invocation to the injected MetadataSource.
 */
package io.unico.sdk.capture

internal class GetMetadataUseCase(
    private val strategy: MetadataSource,
) : MetadataUseCase {
    override operator fun invoke() = strategy.getMetadata()
}

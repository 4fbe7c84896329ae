package io.unico.sdk.capture

/**
 * [CaptureModuleDefinitions]'s provider of the [setNextClusterForwardId]. No file shows what builds one and no class of
 * this copy implements it, so asking for it fails as the module's other providers do when what
 * they need is not there.
 */
internal object PositionProviderFunction : () -> setNextClusterForwardId {
    override fun invoke(): setNextClusterForwardId =
        throw CaptureException(setNextClusterForwardId::class.qualifiedName ?: "")
}

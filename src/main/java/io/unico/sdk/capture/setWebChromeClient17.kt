package io.unico.sdk.capture

/**
 * [CaptureModuleDefinitions]'s provider of the [clearFocus]. No file shows what builds one and no class of
 * this copy implements it, so asking for it fails as the module's other providers do when what
 * they need is not there.
 */
internal object setWebChromeClient17 : () -> clearFocus {
    override fun invoke(): clearFocus =
        throw CaptureException(clearFocus::class.qualifiedName ?: "")
}

package io.unico.sdk.capture

/**
 * [CaptureModuleDefinitions]'s provider of the [supportFinishAfterTransition]. No file shows what builds one and no class of
 * this copy implements it, so asking for it fails as the module's other providers do when what
 * they need is not there.
 */
internal object setWebChromeClient5 : () -> supportFinishAfterTransition {
    override fun invoke(): supportFinishAfterTransition =
        throw CaptureException(supportFinishAfterTransition::class.qualifiedName ?: "")
}

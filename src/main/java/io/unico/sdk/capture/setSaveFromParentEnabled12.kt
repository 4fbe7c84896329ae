package io.unico.sdk.capture

/**
 * [setSaveFromParentEnabled]'s provider of the [setOverscrollFooter]. No file shows what builds one and no class
 * of this copy implements it, so asking for it fails as the tree's providers do when what they
 * need is not there.
 */
internal object setSaveFromParentEnabled12 : () -> setOverscrollFooter {
    override fun invoke(): setOverscrollFooter =
        throw CaptureException(setOverscrollFooter::class.qualifiedName ?: "")
}

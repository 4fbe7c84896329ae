package io.unico.sdk.capture

/**
 * [setSaveFromParentEnabled]'s provider of the [setTextCursorDrawable]. No file shows what builds one and no class
 * of this copy implements it, so asking for it fails as the tree's providers do when what they
 * need is not there.
 */
internal object setSaveFromParentEnabled20 : () -> setTextCursorDrawable {
    override fun invoke(): setTextCursorDrawable =
        throw CaptureException(setTextCursorDrawable::class.qualifiedName ?: "")
}

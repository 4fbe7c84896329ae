package io.unico.sdk.capture

/**
 * [setSaveFromParentEnabled]'s provider of the [getColorBackgroundButtonPopupError] (what takes the
 * entries [createAccessibilityNodeInfo] gathers). No file shows what builds one and no class
 * of this copy implements it, so asking for it fails as the tree's providers do when what they
 * need is not there.
 */
internal object StoredEntriesHandlerProvider : () -> getColorBackgroundButtonPopupError {
    override fun invoke(): getColorBackgroundButtonPopupError =
        throw CaptureException(getColorBackgroundButtonPopupError::class.qualifiedName ?: "")
}

package io.unico.sdk.capture

/**
 * [setSaveFromParentEnabled]'s provider of the [StoredEntriesHandler] (what takes the
 * entries [StoredEntriesFlushTask] gathers). No file shows what builds one and no class
 * of this copy implements it, so asking for it fails as the tree's providers do when what they
 * need is not there.
 */
internal object StoredEntriesHandlerProvider : () -> StoredEntriesHandler {
    override fun invoke(): StoredEntriesHandler =
        throw CaptureException(StoredEntriesHandler::class.qualifiedName ?: "")
}

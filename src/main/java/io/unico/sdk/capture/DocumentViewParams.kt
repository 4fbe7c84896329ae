package io.unico.sdk.capture

import android.content.Context

/** What [DocumentWorkLauncher] hands to the [ApplicationScope]: a context, a document view and its result handler. */
class DocumentViewParams(
    val context: Context,
    val documentView: DocumentView,
    val extra: Any?,
    val resultHandler: DocumentResultHandler
)

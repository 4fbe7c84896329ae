package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** Views of the capture screen and their keys (hidden in this copy). */
enum class CaptureViewType {
    PreviewView;

    fun key(): String = throw HiddenNames.hidden()
}

package io.unico.sdk.capture

/** Feedback shown on the capture screen; [ColorStateProvider] maps categories to [Code]s. */
sealed class CaptureFeedback {
    data class Code(val code: Int) : CaptureFeedback()
}

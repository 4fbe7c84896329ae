package io.unico.sdk.capture

/** Gives the feedback currently shown. */
fun interface FeedbackSource {
    fun current(): CaptureFeedback
}

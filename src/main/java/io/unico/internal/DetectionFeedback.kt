package io.unico.internal

/** Why a frame was not accepted: the hint string to show and a reason for the logs. */
internal data class DetectionFeedback(
    val hintRes: Int,
    val reason: String? = null
) {
    /** The event this feedback raises when nothing more specific applies. */
    fun event(): DetectionEvent = DetectionEvent.NotCentered(this)
}

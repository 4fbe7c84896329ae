package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.core.model.OzAbstractMedia

/**
 * How a liveness screen ended, as LivenessResultContract reads it from the screen's result.
 */
sealed class LivenessResult {

    /** The actions were performed; [media] holds what was captured, null when nothing was. */
    data class Success(val media: List<OzAbstractMedia>?) : LivenessResult()

    /** The face was not aligned in time. */
    object Timeout : LivenessResult()

    /** The user closed the screen. */
    object UserClosed : LivenessResult()

    /** The screen ended with the error result [code] and its message [exception]. */
    data class Error(val code: Int, val exception: String?) : LivenessResult()
}

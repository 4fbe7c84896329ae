package io.unico.sdk.capture

/** Why the liveness capture could not go on. */
enum class LivenessError {
    /** The liveness SDK refused its licence. */
    InvalidLicense,

    /** The liveness screen's result held no readable media. */
    InvalidMedia;

    /** The error reported in a [ParseResult.Failure]: its name. */
    fun toError(): String = name
}

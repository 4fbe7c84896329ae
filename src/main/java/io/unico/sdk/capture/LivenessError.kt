package io.unico.sdk.capture

/** Why the liveness capture could not go on. */
enum class LivenessError {
    /** The liveness SDK refused its licence. */
    InvalidLicense,
}

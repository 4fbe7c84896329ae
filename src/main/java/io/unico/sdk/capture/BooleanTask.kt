package io.unico.sdk.capture

/** A task that runs and tells whether it succeeded. */
interface BooleanTask {
    fun iAcessoBioSelfie(): Boolean
}

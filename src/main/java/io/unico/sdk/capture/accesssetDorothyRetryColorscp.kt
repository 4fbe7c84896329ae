package io.unico.sdk.capture

/** A step from a [P] to an [R]. */
interface accesssetDorothyRetryColorscp<P, R> {
    fun iAcessoBioSelfie(status: P): R
}

package io.unico.sdk.capture

/** A step from a [P] to an [R] ([setWebChromeClient] looks one up for [setMin]; [BooleanAnswerStep] is one). */
interface Step<P, R> {
    fun iAcessoBioSelfie(status: P): R
}

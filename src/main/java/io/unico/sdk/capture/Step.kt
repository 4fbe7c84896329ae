package io.unico.sdk.capture

/** A step from a [P] to an [R] ([CaptureModuleDefinitions] looks one up for [UnicoCheckLoaderInjectionsImpl]; [BooleanAnswerStep] is one). */
interface Step<P, R> {
    fun iAcessoBioSelfie(status: P): R
}

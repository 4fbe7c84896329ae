package io.unico.sdk.capture

/** Where the onboarding was started from; its name goes into the capture trace. */
interface OnBoardingContext {
    val name: String
}

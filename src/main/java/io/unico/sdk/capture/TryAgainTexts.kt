package io.unico.sdk.capture

/**
 * The texts the Dorothy try-again screen shows, read from the integrator's [CustomTexts].
 */
class TryAgainTexts(private val customTexts: CustomTexts) {

    fun title(): String = customTexts.tryAgainTitle.orEmpty()

    fun message(): String = customTexts.tryAgainMessage.orEmpty()

    fun buttonText(): String = customTexts.tryAgainButton.orEmpty()
}

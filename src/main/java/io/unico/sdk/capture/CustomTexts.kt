package io.unico.sdk.capture

/**
 * Texts of the Dorothy try-again screen given by the integrator; a null one is not shown.
 */
data class CustomTexts(
    val tryAgainTitle: String? = null,
    val tryAgainMessage: String? = null,
    val tryAgainButton: String? = null
)

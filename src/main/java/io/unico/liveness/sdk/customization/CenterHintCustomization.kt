package io.unico.liveness.sdk.customization

/**
 * The hint in the middle of the liveness screen: its text colour, the size and colour of the
 * action count, and the sizes of the error text and of the intro description.
 */
data class CenterHintCustomization(
    var textColor: Color,
    var actionCountTextSize: Int,
    var actionCountTextColor: Color,
    var errorTextSize: Int,
    var introDescriptionTextSize: Int
)

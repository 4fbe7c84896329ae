package io.unico.sdk.capture

/**
 * Colours of the Dorothy screen chosen by the integrator (colour values, not resource ids);
 * a null one leaves the screen's default colour resource.
 */
class ThemeColors(
    private val backgroundColor: Int? = null,
    private val progressBarColor: Int? = null,
    private val textColor: Int? = null,
    private val buttonColor: Int? = null,
    private val textButtonColor: Int? = null
) {

    fun backgroundColor(): Int? = backgroundColor

    fun progressBarColor(): Int? = progressBarColor

    fun textColor(): Int? = textColor

    fun buttonColor(): Int? = buttonColor

    fun textButtonColor(): Int? = textButtonColor
}

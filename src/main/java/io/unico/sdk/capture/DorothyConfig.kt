package io.unico.sdk.capture

/**
 * What the Dorothy liveness screen is started with: its colours, the liveness actions by name,
 * the LED colour, the IPV version and the try-again texts.
 */
class DorothyConfig(
    private val colors: ThemeColors?,
    private val actions: List<String>?,
    private val ledColor: Int,
    private val ipvVersion: String,
    private val customTexts: CustomTexts = CustomTexts()
) {

    fun colors(): ThemeColors? = colors

    fun actions(): List<String>? = actions

    fun ledColor(): Int = ledColor

    fun ipvVersion(): String = ipvVersion

    fun customTexts(): CustomTexts = customTexts
}

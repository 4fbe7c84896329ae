package io.unico.liveness.sdk.customization

/**
 * A colour of the liveness screens' customization: a colour resource, or a colour value.
 */
sealed class Color {

    /** The colour of the resource [resId]. */
    data class ColorRes(val resId: Int) : Color()

    /** The colour value [color] (ARGB). */
    data class ColorInt(val color: Int) : Color()
}

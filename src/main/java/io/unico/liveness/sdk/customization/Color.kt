package io.unico.liveness.sdk.customization

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * A colour of the liveness screens' customization: a colour resource, or a colour value.
 */
sealed class Color {

    /** The colour of the resource [resId]. */
    data class ColorRes(val resId: Int) : Color()

    /** The colour value [color] (ARGB). */
    data class ColorInt(val color: Int) : Color()

    /** The ARGB value in [context]; with [alpha] (percent, 0 to 100) its alpha is replaced. */
    fun getColor(context: Context, alpha: Int? = null): Int {
        val value = when (this) {
            is ColorRes -> ContextCompat.getColor(context, resId)
            is ColorInt -> color
        }
        if (alpha == null) return value
        return (value and 0x00FFFFFF) or ((alpha.coerceIn(0, 100) * 255 / 100) shl 24)
    }
}

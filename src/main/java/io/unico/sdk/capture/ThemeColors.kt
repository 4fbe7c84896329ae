/*
 * Builds a CaptureColors palette from a theme by passing each theme color value, with its own
 * default color resource, through resolveColor. resolveColor accepts a color string, a resource id
 * or a raw color int, and falls back to the default resource when the value is null or can't be
 * resolved. If building the palette throws, createCallback returns a CaptureColors() built with no
 * arguments instead.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.IAcessoBioTheme

/**
 * Failures that escape resolveColor, such as its default lookup throwing, and a failed
 * cancel-button lookup all land in the outer catch.
 */
fun createCallback(
    theme: IAcessoBioTheme,
    context: Context
) = try {
    // The cancel button color is read straight from its resource, so the theme has no say in it.
    CaptureColors(
        colorBackground = context.resolveColor(theme.colorBackground, R.color.unico_color_background),

        colorSilhouetteSuccess = context.resolveColor(
            theme.colorSilhouetteSuccess,
            R.color.unico_color_silhouette_success
        ),
        colorSilhouetteError = context.resolveColor(
            theme.colorSilhouetteError,
            R.color.unico_color_silhouette_error
        ),
        colorSilhouetteNeutral = context.resolveColor(
            theme.colorSilhouetteNeutral,
            R.color.unico_color_silhouette_neutral
        ),
        colorBoxMessage = context.resolveColor(theme.colorBoxMessage, R.color.unico_color_box_message),
        colorTextMessage = context.resolveColor(theme.colorTextMessage, R.color.unico_color_text_message),

        colorBackgroundPopupError = context.resolveColor(
            theme.colorBackgroundPopupError,
            R.color.unico_color_background_popup_error
        ),
        colorTextPopupError = context.resolveColor(
            theme.colorTextPopupError,
            R.color.unico_color_text_popup_error
        ),
        colorBackgroundButtonPopupError = context.resolveColor(
            theme.colorBackgroundButtonPopupError,
            R.color.unico_color_background_button_popup_error
        ),
        colorTextButtonPopupError = context.resolveColor(
            theme.colorTextButtonPopupError,
            R.color.unico_color_text_button_popup_error
        ),

        colorBackgroundTakePictureButton = context.resolveColor(
            theme.colorBackgroundTakePictureButton,
            R.color.unico_color_background_take_picture_button
        ),
        colorIconTakePictureButton = context.resolveColor(
            theme.colorIconTakePictureButton,
            R.color.unico_color_icon_take_picture_button
        ),

        colorBackgroundBottomDocument = context.resolveColor(
            theme.colorBackgroundBottomDocument,
            R.color.unico_color_background_bottom_document
        ),
        colorTextBottomDocument = context.resolveColor(
            theme.colorTextBottomDocument,
            R.color.unico_color_text_bottom_document
        ),
        colorProgressBar = context.resolveColor(theme.colorProgressBar, R.color.unico_color_progress_bar_capture),
        colorButtonCancel = ContextCompat.getColor(context, R.color.unico_color_button_cancel)
    )
} catch (e: Exception) {
    // One failure discards every resolved color, not just the faulty one.
    CaptureColors()
}

/**
 * A String is parsed as a color, a positive Int is a color resource id and any
 * other Int is taken as the color itself; null or failures fall back to [defaultResId].
 */
private fun Context.resolveColor(value: Any?, defaultResId: Int): Int {
    return try {
        // For example, an opaque color 0xFF00FF00 is negative as an Int and is returned unchanged,
        // while a positive Int is looked up as a resource id.
        when (value) {
            null -> ContextCompat.getColor(this, defaultResId)
            is String -> Color.parseColor(value)
            is Int -> if (value > 0) ContextCompat.getColor(this, value) else value
            else -> value as Int
        }
    } catch (e: Exception) {
        // Reached on an unparseable string, a missing resource, or the failed cast that every
        // non-String, non-Int value hits. This lookup is unguarded, so a bad defaultResId reaches
        // createCallback's catch.
        ContextCompat.getColor(this, defaultResId)
    }
}

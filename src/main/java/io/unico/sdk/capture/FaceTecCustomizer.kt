/*
 * Builds FaceTec's three UI customizations (normal, low light and dynamic dimming) from a
 * CaptureTheme and installs them on FaceTecSDK. The constructor reads the branding config once and
 * keeps its show flag. It also writes shared base settings into all three objects: branding image,
 * hidden branding, cancel button at top left, no vocal guidance and zero frame border width. Each
 * applyTheme call then mutates those same three instances and hands them to the SDK. The main
 * variant takes every nonzero theme color. Low light forces white backgrounds with black text,
 * dynamic dimming forces the reverse, and both still take the theme's oval and button colors.
 * Because the instances are reused, a color set by an earlier theme stays in place when a later
 * theme leaves that color at zero.
 */
package io.unico.sdk.capture

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.privora.acessobio_android.R
import com.facetec.sdk.FaceTecCancelButtonCustomization
import com.facetec.sdk.FaceTecCustomization
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecVocalGuidanceCustomization

/**
 * The three customization objects live as long as this instance, and every applyTheme call passes
 * these same references to FaceTecSDK.
 */
internal class FaceTecCustomizer (
        private val customization: FaceTecCustomization,
        private val lowLightCustomization: FaceTecCustomization,
        private val dynamicDimmingCustomization: FaceTecCustomization,
        brandingData: BrandingProvider
) : CustomizationApplier {
    /**
     * Branding flag from the provider, fixed at construction; shouldShowBranding ORs it with the
     * per-call flag.
     */
    private var showBranding: Boolean = false

    init {
        // The destructured showBranding shadows the field inside the lambda, which is why the
        // field is written through this.
        brandingData.brandingConfig().let { (showBranding, brandingImage) ->
            this.showBranding = showBranding
            // Base settings run once, before any theme is applied; the showBrandingImage = false
            // they write is later overwritten by every apply method.
            applyBaseSettings(this.customization, brandingImage)
            applyBaseSettings(lowLightCustomization, brandingImage)
            applyBaseSettings(dynamicDimmingCustomization, brandingImage)
        }
    }

    /**
     * Either flag can turn the image on: provider false with call true gives true, and only both
     * false hides it.
     */
    private fun shouldShowBranding(callShowBranding: Boolean) = this.showBranding || callShowBranding

    override fun applyTheme(theme: CaptureTheme, shouldShowBranding: Boolean?) {
        // A null argument counts as false, so the provider flag alone decides.
        val showBranding = shouldShowBranding ?: false
        // Each variant is themed and installed in turn: main, then low light, then dynamic
        // dimming.
        FaceTecSDK.setCustomization(applyMainCustomization(theme, customization, showBranding))
        FaceTecSDK.setLowLightCustomization(
                applyLowLightCustomization(theme, lowLightCustomization, showBranding))
        FaceTecSDK.setDynamicDimmingCustomization(
                applyDynamicDimmingCustomization(theme, dynamicDimmingCustomization, showBranding))
    }

    private fun applyMainCustomization(
            theme: CaptureTheme, customization: FaceTecCustomization, showBranding: Boolean): FaceTecCustomization {
        // Throughout this class 0 means "not set", so a theme cannot ask for fully transparent
        // black (0x00000000), and the previously stored value is kept.
        if (theme.ovalStrokeColor() != 0) {
            customization.ovalCustomization.strokeColor = theme.ovalStrokeColor()
        }

        // Both progress colors get the same value, so the oval progress shows one solid color.
        if (theme.ovalProgressColor() != 0) {
            customization.apply {
                ovalCustomization.apply {
                    progressColor1 = theme.ovalProgressColor()
                    progressColor2 = theme.ovalProgressColor()
                }
            }
        }

        // The dispatch value for this theme is computed again for the test and for each of the
        // five assignments. When nonzero, it colors the guidance, overlay, result screen and frame
        // backgrounds and the result animation foreground.
        if ((CaptureTheme.dispatch(arrayOf<Any>(theme), 1157726310, -1157726309, System.identityHashCode(theme)) as Int) != 0) {
            customization.guidanceCustomization.backgroundColors =
                    CaptureTheme.dispatch(arrayOf<Any>(theme), 1157726310, -1157726309, System.identityHashCode(theme)) as Int
            customization.overlayCustomization.backgroundColor =
                    CaptureTheme.dispatch(arrayOf<Any>(theme), 1157726310, -1157726309, System.identityHashCode(theme)) as Int
            customization.resultScreenCustomization.backgroundColors =
                    CaptureTheme.dispatch(arrayOf<Any>(theme), 1157726310, -1157726309, System.identityHashCode(theme)) as Int
            customization.frameCustomization.backgroundColor =
                    CaptureTheme.dispatch(arrayOf<Any>(theme), 1157726310, -1157726309, System.identityHashCode(theme)) as Int
            customization.resultScreenCustomization.resultAnimationForegroundColor =
                    CaptureTheme.dispatch(arrayOf<Any>(theme), 1157726310, -1157726309, System.identityHashCode(theme)) as Int
        }

        // A single foreground color covers guidance texts and borders, frame border, feedback
        // text, result screen foreground and activity indicator.
        if (theme.foregroundColor() != 0) {
            customization.apply {
                guidanceCustomization.apply {
                    foregroundColor = theme.foregroundColor()
                    retryScreenHeaderTextColor = theme.foregroundColor()
                    retryScreenSubtextTextColor = theme.foregroundColor()
                    readyScreenHeaderTextColor = theme.foregroundColor()
                    readyScreenSubtextTextColor = theme.foregroundColor()
                    retryScreenImageBorderColor = theme.foregroundColor()
                    buttonBorderColor = theme.foregroundColor()
                }
                frameCustomization.borderColor = theme.foregroundColor()
                feedbackCustomization.textColor = theme.foregroundColor()

                resultScreenCustomization.apply {
                    foregroundColor = theme.foregroundColor()
                    activityIndicatorColor = theme.foregroundColor()
                }
            }
        }

        if (theme.buttonBackgroundColor() != 0) {
            customization.guidanceCustomization.apply {
                buttonBackgroundNormalColor = theme.buttonBackgroundColor()
                buttonBackgroundHighlightColor = theme.buttonBackgroundColor()
                // An alpha of 77 out of 255 is about 30% opacity; for example, 0xFF2196F3 becomes
                // 0x4D2196F3.
                buttonBackgroundDisabledColor = ColorUtils.setAlphaComponent(theme.buttonBackgroundColor(), 77)
            }
        }

        // Disabled, highlight and normal text share one color, so a disabled button differs only
        // by its faded background.
        if (theme.buttonTextColor() != 0) {
            customization.guidanceCustomization.apply {
                buttonTextDisabledColor = theme.buttonTextColor()
                buttonTextHighlightColor = theme.buttonTextColor()
                buttonTextNormalColor = theme.buttonTextColor()
            }
        }

        // Sets the feedback bar background; low light and dynamic dimming ignore this theme value
        // and force their own.
        if (theme.feedbackBackgroundColor() != 0) {
            customization.feedbackCustomization.backgroundColors = theme.feedbackBackgroundColor()
        }

        // The close icon is set on every call whatever the theme, and each variant uses its own
        // icon.
        customization.cancelButtonCustomization.customImage = R.drawable.ic_close
        // Replaces the false written by applyBaseSettings with the combined provider and call
        // flag.
        customization.overlayCustomization.showBrandingImage = shouldShowBranding(showBranding)

        return customization
    }

    /**
     * In low light, only the oval and button colors come from the theme. The foreground, feedback
     * background and dispatch values are ignored in favor of fixed white and black.
     */
    private fun applyLowLightCustomization(
            theme: CaptureTheme,
            customization: FaceTecCustomization,
            showBranding: Boolean
    ): FaceTecCustomization {
        if (theme.ovalStrokeColor() != 0) {
            customization.ovalCustomization.strokeColor = theme.ovalStrokeColor()
        }

        if (theme.ovalProgressColor() != 0) {
            customization.apply {
                ovalCustomization.apply {
                    progressColor1 = theme.ovalProgressColor()
                    progressColor2 = theme.ovalProgressColor()
                }
            }
        }

        // Flip background color to white and foreground color to black for low light mode.
        customization.guidanceCustomization.backgroundColors = Color.WHITE
        customization.overlayCustomization.backgroundColor = Color.WHITE
        customization.resultScreenCustomization.backgroundColors = Color.WHITE

        // Flip corner and center frame color to white
        customization.frameCustomization.backgroundColor = Color.WHITE

        // Flip Result Screen animation foreground to white
        customization.resultScreenCustomization.resultAnimationForegroundColor = Color.WHITE

        // cust is the same object as customization; let only names it for the block.
        customization.let { cust ->
            cust.guidanceCustomization.apply {
                foregroundColor = Color.BLACK
                retryScreenHeaderTextColor = Color.BLACK
                retryScreenSubtextTextColor = Color.BLACK
                readyScreenHeaderTextColor = Color.BLACK
                readyScreenSubtextTextColor = Color.BLACK
                retryScreenImageBorderColor = Color.BLACK
                buttonBorderColor = Color.BLACK
            }
            cust.frameCustomization.borderColor = Color.BLACK
            cust.feedbackCustomization.textColor = Color.BLACK
            cust.resultScreenCustomization.foregroundColor = Color.BLACK
        }

        // Unlike the foreground, button fill and text still follow the theme in this mode.
        if (theme.buttonBackgroundColor() != 0) {
            customization.guidanceCustomization.apply {
                buttonBackgroundNormalColor = theme.buttonBackgroundColor()
                buttonBackgroundHighlightColor = theme.buttonBackgroundColor()
                buttonBackgroundDisabledColor = ColorUtils.setAlphaComponent(theme.buttonBackgroundColor(), 77)
            }
        }

        if (theme.buttonTextColor() != 0) {
            customization.guidanceCustomization.apply {
                buttonTextDisabledColor = theme.buttonTextColor()
                buttonTextHighlightColor = theme.buttonTextColor()
                buttonTextNormalColor = theme.buttonTextColor()
            }
        }

        // Matches the black foreground used for the other result screen elements.
        customization.resultScreenCustomization.activityIndicatorColor = Color.BLACK

        //Flip feedback bar color to white
        customization.feedbackCustomization.backgroundColors = Color.WHITE

        // Black close icon drawn over the forced white background.
        customization.cancelButtonCustomization.customImage = R.drawable.ic_close_black
        customization.overlayCustomization.showBrandingImage = shouldShowBranding(showBranding)

        return customization
    }

    /**
     * Same as low light with the colors swapped: black backgrounds, white foreground and a white
     * close icon. Only the oval and button colors come from the theme.
     */
    private fun applyDynamicDimmingCustomization(
            theme: CaptureTheme,
            customization: FaceTecCustomization,
            showBranding: Boolean
    ): FaceTecCustomization {
        if (theme.ovalStrokeColor() != 0) {
            customization.ovalCustomization.strokeColor = theme.ovalStrokeColor()
        }

        if (theme.ovalProgressColor() != 0) {
            customization.ovalCustomization.apply {
                progressColor1 = theme.ovalProgressColor()
                progressColor2 = theme.ovalProgressColor()
            }
        }

        // Flip background color to black, and foreground color to white
        customization.guidanceCustomization.backgroundColors = Color.BLACK
        customization.overlayCustomization.backgroundColor = Color.BLACK
        customization.resultScreenCustomization.backgroundColors = Color.BLACK

        // Flip corner frame color to black
        customization.frameCustomization.backgroundColor = Color.BLACK

        // Flip Result Screen animation foreground to black
        customization.resultScreenCustomization.resultAnimationForegroundColor = Color.BLACK

        // cust is the same object as customization; let only names it for the block.
        customization.let { cust ->
            cust.guidanceCustomization.apply {
                foregroundColor = Color.WHITE
                retryScreenHeaderTextColor = Color.WHITE
                retryScreenSubtextTextColor = Color.WHITE
                readyScreenHeaderTextColor = Color.WHITE
                readyScreenSubtextTextColor = Color.WHITE
                retryScreenImageBorderColor = Color.WHITE
                buttonBorderColor = Color.WHITE
            }
            cust.frameCustomization.borderColor = Color.WHITE
            cust.feedbackCustomization.textColor = Color.WHITE
            cust.resultScreenCustomization.foregroundColor = Color.WHITE
        }

        if (theme.buttonBackgroundColor() != 0) {
            customization.guidanceCustomization.apply {
                buttonBackgroundNormalColor = theme.buttonBackgroundColor()
                buttonBackgroundHighlightColor = theme.buttonBackgroundColor()
                buttonBackgroundDisabledColor = ColorUtils.setAlphaComponent(theme.buttonBackgroundColor(), 77)
            }
        }

        if (theme.buttonTextColor() != 0) {
            customization.guidanceCustomization.apply {
                buttonTextDisabledColor = theme.buttonTextColor()
                buttonTextHighlightColor = theme.buttonTextColor()
                buttonTextNormalColor = theme.buttonTextColor()
            }
        }

        // Matches the white foreground used for the other result screen elements.
        customization.resultScreenCustomization.activityIndicatorColor = Color.WHITE

        // White close icon drawn over the forced black background.
        customization.cancelButtonCustomization.customImage = R.drawable.ic_close_white
        customization.overlayCustomization.showBrandingImage = shouldShowBranding(showBranding)

        return customization
    }

    /**
     * Called only from init. Apart from showBrandingImage, no apply method touches these settings,
     * so they stay the same across all applyTheme calls.
     */
    private fun applyBaseSettings(
            customization: FaceTecCustomization,
            brandingImage: Int
    ): FaceTecCustomization {
        customization.overlayCustomization.brandingImage = brandingImage
        customization.overlayCustomization.showBrandingImage = false

        customization.resultScreenCustomization.showUploadProgressBar = false

        customization.cancelButtonCustomization.setLocation(
                FaceTecCancelButtonCustomization.ButtonLocation.TOP_LEFT)

        // disable vocal guide
        customization.vocalGuidanceCustomization.mode =
                FaceTecVocalGuidanceCustomization.VocalGuidanceMode.NO_VOCAL_GUIDANCE

        // Border width is fixed at zero here and never changed later, while the apply methods
        // still set borderColor.
        customization.frameCustomization.borderWidth = 0

        return customization
    }
}

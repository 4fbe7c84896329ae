package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.IAcessoBioTheme

/**
 * The theme AcessoBio uses until setTheme is called: every color is null, which the capture screens
 * resolve to the SDK's own color resources (see ThemeColors).
 */
class DefaultAcessoBioTheme : IAcessoBioTheme {
    override fun getColorBackground(): Any? = null
    override fun getColorBackgroundPopupError(): Any? = null
    override fun getColorTextPopupError(): Any? = null
    override fun getColorBackgroundButtonPopupError(): Any? = null
    override fun getColorTextButtonPopupError(): Any? = null
    override fun getColorBackgroundBottomDocument(): Any? = null
    override fun getColorTextBottomDocument(): Any? = null
    override fun getColorSilhouetteNeutral(): Any? = null
    override fun getColorSilhouetteSuccess(): Any? = null
    override fun getColorSilhouetteError(): Any? = null
    override fun getColorBoxMessage(): Any? = null
    override fun getColorTextMessage(): Any? = null
    override fun getColorBackgroundTakePictureButton(): Any? = null
    override fun getColorIconTakePictureButton(): Any? = null
    override fun getColorProgressBar(): Any? = null
}

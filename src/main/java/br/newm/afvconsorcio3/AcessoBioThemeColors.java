/*
 * Gives the onboarding SDK's theme its colours as resource IDs, not resolved colour ints. Each ID
 * is an int autoboxed to Integer to fit the Object return type. Several slots share one resource:
 * colorBlueMask backs both the document bottom background and the error popup button, and
 * colorBlack backs all three text colours. Editing one of those resources therefore changes every
 * slot that uses it.
 */
package br.newm.afvconsorcio3;

import br.newm.afvconsorcio3.yamaha.R;

import com.privora.acessobio_android.onboarding.IAcessoBioTheme;
import com.privora.acessobio_android.onboarding.AcessoBioThemeValues;

public class AcessoBioThemeColors implements IAcessoBioTheme {

    @Override
    public Object getColorBackground() {
        return R.color.background;
    }

    @Override
    public Object getColorBackgroundBottomDocument() {
        return R.color.colorBlueMask;
    }

    @Override
    public Object getColorBackgroundButtonPopupError() {
        return R.color.colorBlueMask;
    }

    @Override
    public Object getColorBackgroundPopupError() {
        // Uses white, which is a separate resource from colorWhite used for the neutral
        // silhouette; changing one leaves the other as it is.
        return R.color.white;
    }

    @Override
    public Object getColorBackgroundTakePictureButton() {
        return R.color.background_take_picture_button;
    }

    @Override
    public Object getColorBoxMessage() {
        return R.color.box_message;
    }

    @Override
    public Object getColorIconTakePictureButton() {
        return R.color.white;
    }

    @Override
    public Object getColorSilhouetteError() {
        return R.color.colorOrange;
    }

    @Override
    public Object getColorSilhouetteNeutral() {
        return R.color.colorWhite;
    }

    @Override
    public Object getColorSilhouetteSuccess() {
        return R.color.colorGreen;
    }

    @Override
    public Object getColorTextBottomDocument() {
        return R.color.colorBlack;
    }

    @Override
    public Object getColorTextButtonPopupError() {
        return R.color.colorBlack;
    }

    @Override
    public Object getColorTextMessage() {
        return R.color.text_message;
    }

    @Override
    public Object getColorTextPopupError() {
        return R.color.colorBlack;
    }

    @Override
    public Object getColorProgressBar() {
        // Unlike every other getter, this returns no fixed resource ID. It passes this theme
        // object to the SDK's helper, and the value returned is whatever that helper derives.
        return AcessoBioThemeValues.getThemeValue(this);
    }
}

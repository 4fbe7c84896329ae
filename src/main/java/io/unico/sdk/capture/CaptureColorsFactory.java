package io.unico.sdk.capture;

import android.os.Bundle;

/**
 * Reads the document screen's colors from its intent extras (int colors under the keys below;
 * a missing key reads as 0, the layout's own color).
 */
public final class CaptureColorsFactory {
    public static final String KEY_BOTTOM_BACKGROUND = "colorBackgroundBottomDocument";
    public static final String KEY_STATUS_TEXT = "colorTextBottomDocument";
    public static final String KEY_BUTTON = "colorBackgroundTakePictureButton";
    public static final String KEY_BUTTON_ICON = "colorIconTakePictureButton";
    public static final String KEY_MASK = "colorSilhouetteNeutral";

    private CaptureColorsFactory() {
    }

    public static CaptureColors fromBundle(Bundle extras) {
        return new CaptureColors(
                extras.getInt(KEY_BOTTOM_BACKGROUND),
                extras.getInt(KEY_STATUS_TEXT),
                extras.getInt(KEY_BUTTON),
                extras.getInt(KEY_BUTTON_ICON),
                extras.getInt(KEY_MASK));
    }
}

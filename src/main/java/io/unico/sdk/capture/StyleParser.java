/*
 * Builds a CaptureStyle from a Bundle's int extras in one static call; the eight key names are
 * public, so code that puts the extras into the intent can use the same constants.
 */
package io.unico.sdk.capture;

import android.os.Bundle;

/**
 * Reads the selfie screen's colors from its intent extras (int colors under the keys below;
 * a missing key reads as 0, the screen's own color).
 */
public final class StyleParser {
    public static final String KEY_SILHOUETTE = "colorSilhouetteNeutral";
    public static final String KEY_SUCCESS = "colorSilhouetteSuccess";
    public static final String KEY_ERROR = "colorSilhouetteError";
    public static final String KEY_MESSAGE_TEXT = "colorTextMessage";
    public static final String KEY_MESSAGE_BACKGROUND = "colorBoxMessage";
    public static final String KEY_BUTTON = "colorBackgroundTakePictureButton";
    public static final String KEY_BUTTON_ICON = "colorIconTakePictureButton";
    public static final String KEY_MASK_BACKGROUND = "colorBackground";

    /**
     * Private, so the class is used only through its static members.
     */
    private StyleParser() {
    }

    /**
     * Bundle.getInt gives 0 for a missing key or one holding a non-int value, and a null bundle
     * throws NullPointerException on the first read. All eight arguments are plain ints, so a swap
     * against CaptureStyle's constructor order would still compile.
     */
    public static CaptureStyle fromExtras(Bundle extras) {
        return new CaptureStyle(
                extras.getInt(KEY_SILHOUETTE),
                extras.getInt(KEY_SUCCESS),
                extras.getInt(KEY_ERROR),
                extras.getInt(KEY_MESSAGE_TEXT),
                extras.getInt(KEY_MESSAGE_BACKGROUND),
                extras.getInt(KEY_BUTTON),
                extras.getInt(KEY_BUTTON_ICON),
                extras.getInt(KEY_MASK_BACKGROUND));
    }
}

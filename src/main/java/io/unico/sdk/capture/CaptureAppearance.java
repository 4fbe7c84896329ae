package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/**
 * The selfie screen's colours a {@link CaptureFrame} carries (SelfieActivityLauncher puts them in the
 * screen's intent). Its other values are reached through hidden dispatch ({@link #call}), which throws
 * in this copy.
 */
public class CaptureAppearance extends HiddenNames {
    private final int backgroundColor;
    private final int boxColor;
    private final int textColor;
    private final int buttonColor;
    private final int iconColor;

    public CaptureAppearance(int backgroundColor, int boxColor, int textColor, int buttonColor, int iconColor) {
        this.backgroundColor = backgroundColor;
        this.boxColor = boxColor;
        this.textColor = textColor;
        this.buttonColor = buttonColor;
        this.iconColor = iconColor;
    }

    public int backgroundColor() { return backgroundColor; }

    public int boxColor() { return boxColor; }

    public int textColor() { return textColor; }

    public int buttonColor() { return buttonColor; }

    public int iconColor() { return iconColor; }

    public static Object call(Object... args) {
        throw hidden();
    }
}

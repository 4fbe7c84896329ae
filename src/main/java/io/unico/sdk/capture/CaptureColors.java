package io.unico.sdk.capture;

/**
 * The capture screens' colors (the document screen reads the five with getters); 0 means "keep the
 * layout's own color".
 */
public class CaptureColors {
    private int bottomBackgroundColor;
    private int statusTextColor;
    private int buttonColor;
    private int buttonIconColor;
    private int maskColor;
    private int backgroundColor;
    private int silhouetteSuccessColor;
    private int silhouetteErrorColor;
    private int boxMessageColor;
    private int textMessageColor;
    private int popupErrorBackgroundColor;
    private int popupErrorTextColor;
    private int popupErrorButtonColor;
    private int popupErrorButtonTextColor;
    private int progressBarColor;
    private int cancelButtonColor;

    public CaptureColors() {
    }

    public CaptureColors(int bottomBackgroundColor, int statusTextColor, int buttonColor, int buttonIconColor,
            int maskColor) {
        this.bottomBackgroundColor = bottomBackgroundColor;
        this.statusTextColor = statusTextColor;
        this.buttonColor = buttonColor;
        this.buttonIconColor = buttonIconColor;
        this.maskColor = maskColor;
    }

    /** All of the theme's colors, as ThemeColors resolves them (named in the order it gives them). */
    public static CaptureColors of(int backgroundColor, int silhouetteSuccessColor, int silhouetteErrorColor,
            int maskColor, int boxMessageColor, int textMessageColor, int popupErrorBackgroundColor,
            int popupErrorTextColor, int popupErrorButtonColor, int popupErrorButtonTextColor, int buttonColor,
            int buttonIconColor, int bottomBackgroundColor, int statusTextColor, int progressBarColor,
            int cancelButtonColor) {
        CaptureColors colors = new CaptureColors(bottomBackgroundColor, statusTextColor, buttonColor, buttonIconColor,
                maskColor);
        colors.backgroundColor = backgroundColor;
        colors.silhouetteSuccessColor = silhouetteSuccessColor;
        colors.silhouetteErrorColor = silhouetteErrorColor;
        colors.boxMessageColor = boxMessageColor;
        colors.textMessageColor = textMessageColor;
        colors.popupErrorBackgroundColor = popupErrorBackgroundColor;
        colors.popupErrorTextColor = popupErrorTextColor;
        colors.popupErrorButtonColor = popupErrorButtonColor;
        colors.popupErrorButtonTextColor = popupErrorButtonTextColor;
        colors.progressBarColor = progressBarColor;
        colors.cancelButtonColor = cancelButtonColor;
        return colors;
    }

    public int getBottomBackgroundColor() {
        return bottomBackgroundColor;
    }

    public int getStatusTextColor() {
        return statusTextColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonIconColor() {
        return buttonIconColor;
    }

    /** The color of the document mask and of its guide lines. */
    public int getMaskColor() {
        return maskColor;
    }

    /**
     * Runs the action chosen by the codes, whose number works out to first + second:
     * 1 gives the mask color of the CaptureColors in args[0].
     */
    public static Object invokeAction(Object[] args, int first, int second, int hash) {
        CaptureColors colors = (CaptureColors) args[0];
        int action = first + second;
        if (action == 1) {
            return colors.getMaskColor();
        }
        throw new IllegalArgumentException("No CaptureColors action " + action);
    }
}

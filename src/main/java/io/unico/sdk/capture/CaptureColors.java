package io.unico.sdk.capture;

/**
 * The document screen's colors; 0 means "keep the layout's own color".
 */
public class CaptureColors {
    private int bottomBackgroundColor;
    private int statusTextColor;
    private int buttonColor;
    private int buttonIconColor;
    private int maskColor;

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

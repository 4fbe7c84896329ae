package io.unico.sdk.capture;

/**
 * The selfie screen's colors; 0 means "keep the screen's own color".
 */
public class CaptureStyle {
    private int silhouetteColor;
    private int successColor;
    private int errorColor;
    private int messageTextColor;
    private int messageBackgroundColor;
    private int buttonColor;
    private int buttonIconColor;
    private int maskBackgroundColor;

    public CaptureStyle() {
    }

    public CaptureStyle(int silhouetteColor, int successColor, int errorColor, int messageTextColor,
            int messageBackgroundColor, int buttonColor, int buttonIconColor, int maskBackgroundColor) {
        this.silhouetteColor = silhouetteColor;
        this.successColor = successColor;
        this.errorColor = errorColor;
        this.messageTextColor = messageTextColor;
        this.messageBackgroundColor = messageBackgroundColor;
        this.buttonColor = buttonColor;
        this.buttonIconColor = buttonIconColor;
        this.maskBackgroundColor = maskBackgroundColor;
    }

    /** The silhouette's color while no face is checked. */
    public int getSilhouetteColor() {
        return silhouetteColor;
    }

    /** The silhouette's color once the face fits. */
    public int getSuccessColor() {
        return successColor;
    }

    /** The silhouette's color while the face does not fit. */
    public int getErrorColor() {
        return errorColor;
    }

    public int getMessageTextColor() {
        return messageTextColor;
    }

    public int getMessageBackgroundColor() {
        return messageBackgroundColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonIconColor() {
        return buttonIconColor;
    }

    /** The color around the mask's oval. */
    public int getMaskBackgroundColor() {
        return maskBackgroundColor;
    }

    /**
     * Runs the action chosen by the codes, whose number works out to key + check, on the
     * CaptureStyle in args[0]: 0 gives the error color, 1 the mask's background color.
     */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        CaptureStyle style = (CaptureStyle) args[0];
        int action = key + check;
        if (action == 0) {
            return style.getErrorColor();
        }
        if (action == 1) {
            return style.getMaskBackgroundColor();
        }
        throw new IllegalArgumentException("No CaptureStyle action " + action);
    }
}

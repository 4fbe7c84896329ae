package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/**
 * The capture's context: the colours the liveness screen is customized with (UiCustomizationFactory).
 * Its other values are reached through hidden dispatch, which throws in this copy.
 */
public class CaptureContext extends HiddenNames {
    private final int toolbarColor;
    private final int frameLineColor;
    private final int frameHorizontalLineColor;
    private final int actionCountTextColor;
    private final int backgroundColor;

    public CaptureContext(int toolbarColor, int frameLineColor, int frameHorizontalLineColor,
            int actionCountTextColor, int backgroundColor) {
        this.toolbarColor = toolbarColor;
        this.frameLineColor = frameLineColor;
        this.frameHorizontalLineColor = frameHorizontalLineColor;
        this.actionCountTextColor = actionCountTextColor;
        this.backgroundColor = backgroundColor;
    }

    // Its map's keys (CaptureReport's) are hidden strings, not readable in this copy.
    public final java.util.Map<String, Object> toMap() { throw hidden(); }

    public int toolbarColor() { return toolbarColor; }

    public int frameLineColor() { return frameLineColor; }

    public int frameHorizontalLineColor() { return frameHorizontalLineColor; }

    public int actionCountTextColor() { return actionCountTextColor; }

    public int backgroundColor() { return backgroundColor; }

    // The session's data (DefaultCaptureSettingsSource); a plain field, null until it is set.
    private SessionData sessionData;

    public SessionData sessionData() { return sessionData; }

    public void setSessionData(SessionData sessionData) { this.sessionData = sessionData; }

    public static Object dispatch(Object... args) {
        throw hidden();
    }
}

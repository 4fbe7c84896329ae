package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/**
 * The frame a face is checked against (FacePositionChecker): the view height, the scale between
 * detector and view units, and the frame's limits in unscaled units. Its other values are reached
 * through hidden dispatch ({@link #call}, {@link #dispatch}), which throws in this copy.
 */
public class CaptureFrame extends HiddenNames {
    private final float viewHeight;
    private final float scale;
    private final float leftLimit;
    private final float topLimit;
    private final float rightLimit;
    private final float bottomLimit;
    /** What the selfie screen started for this frame (SelfieActivityLauncher) reads; nothing sets them. */
    private CaptureFrameListener listener;
    private CaptureAppearance appearance;
    private CaptureFrameOptions options;
    private CaptureTimeouts timeouts;
    private CaptureFeatures features;

    public CaptureFrame(float viewHeight, float scale, float leftLimit, float topLimit, float rightLimit,
            float bottomLimit) {
        this.viewHeight = viewHeight;
        this.scale = scale;
        this.leftLimit = leftLimit;
        this.topLimit = topLimit;
        this.rightLimit = rightLimit;
        this.bottomLimit = bottomLimit;
    }

    public float getViewHeight() { return viewHeight; }

    public float getScale() { return scale; }

    public float getLeftLimit() { return leftLimit; }

    public float getTopLimit() { return topLimit; }

    public float getRightLimit() { return rightLimit; }

    public float getBottomLimit() { return bottomLimit; }

    public CaptureFrameListener listener() { return listener; }

    public CaptureAppearance appearance() { return appearance; }

    public CaptureFrameOptions options() { return options; }

    public CaptureTimeouts timeouts() { return timeouts; }

    public CaptureFeatures features() { return features; }

    public static Object call(Object... args) {
        throw hidden();
    }

    public static Object dispatch(Object... args) {
        throw hidden();
    }
}

package io.unico.sdk.capture;

/** How the selfie screen for a {@link CaptureFrame} captures (SelfieActivityLauncher puts them in its intent). */
public class CaptureFrameOptions {
    private final int cameraFacing;
    private final boolean autoCapture;
    private final boolean frameEnabled;

    public CaptureFrameOptions(int cameraFacing, boolean autoCapture, boolean frameEnabled) {
        this.cameraFacing = cameraFacing;
        this.autoCapture = autoCapture;
        this.frameEnabled = frameEnabled;
    }

    public int cameraFacing() { return cameraFacing; }

    public boolean autoCapture() { return autoCapture; }

    public boolean frameEnabled() { return frameEnabled; }
}

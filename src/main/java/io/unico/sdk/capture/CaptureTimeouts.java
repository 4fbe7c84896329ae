package io.unico.sdk.capture;

/** The selfie screen's time limits for a {@link CaptureFrame} (SelfieActivityLauncher puts them in its intent). */
public class CaptureTimeouts {
    private final double sessionTimeout;
    private final double faceTimeout;

    public CaptureTimeouts(double sessionTimeout, double faceTimeout) {
        this.sessionTimeout = sessionTimeout;
        this.faceTimeout = faceTimeout;
    }

    public double sessionTimeout() { return sessionTimeout; }

    public double faceTimeout() { return faceTimeout; }
}

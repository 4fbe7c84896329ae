package io.unico.sdk.capture;

/** The environment the selfie screen for a {@link CaptureFrame} runs against (SelfieActivityLauncher puts it in its intent). */
public class CaptureFeatures {
    private final String environment;

    public CaptureFeatures(String environment) {
        this.environment = environment;
    }

    public String environment() { return environment; }
}

package io.unico.sdk.capture;

/** Failures of the camera screens, reported as ErrorBio(code, description). */
public enum CaptureError {
    FRAME_ANALYSIS(1, "The camera frame could not be analysed"),
    VERIFICATION_FAILED(2, "The environment could not be verified"),
    INVALID_CONFIGURATION(3, "The capture configuration is incomplete");

    private final int code;
    private final String description;

    CaptureError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}

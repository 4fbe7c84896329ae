package io.unico.sdk.capture;

/** Failures of the selfie screen, reported as ErrorBio(code, description). */
public enum ErrorType {
    CAMERA_BIND_FAILED(2, "The camera could not be started"),
    CAPTURE_FAILED(3, "The selfie could not be taken");

    private final int code;
    private final String description;

    ErrorType(int code, String description) {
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

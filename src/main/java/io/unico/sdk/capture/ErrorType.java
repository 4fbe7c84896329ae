package io.unico.sdk.capture;

/** Failures of the selfie screen, reported as ErrorBio(code, description). */
public enum ErrorType {
    CAMERA_BIND_FAILED(2, "The camera could not be started"),
    CAPTURE_FAILED(3, "The selfie could not be taken"),
    // Raised by DeviceChecks; their codes and messages are hidden in this copy.
    BUILD_CHECK_FAILED, PERMISSION_DENIED, SELFIE_HANDLER_MISSING, CONTEXT_MISSING, DOCUMENT_HANDLER_MISSING;

    private final int code;
    private final String description;

    ErrorType() {
        this(0, null);
    }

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

    /** The code; throws where it is hidden in this copy. */
    public int code() {
        if (description == null) throw io.unico.internal.HiddenNames.hidden();
        return code;
    }

    /** The message; throws where it is hidden in this copy. */
    public String message() {
        if (description == null) throw io.unico.internal.HiddenNames.hidden();
        return description;
    }
}

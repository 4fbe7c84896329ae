package io.unico.sdk.capture;

/** Failures of the camera screens, reported as ErrorBio(code, description). */
public enum CaptureError {
    FRAME_ANALYSIS(1, "The camera frame could not be analysed"),
    VERIFICATION_FAILED(2, "The environment could not be verified"),
    INVALID_CONFIGURATION(3, "The capture configuration is incomplete"),
    /** HostSetupTask: the host key could not be decrypted. Its code and text are not shown in this copy. */
    InvalidHostKey(null, null),
    /** HostSetupTask: an authentication failure with no known code. Its code and text are not shown in this copy. */
    Unknown(null, null);

    private final Integer code;
    private final String description;

    CaptureError(Integer code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /** The code, or null where this copy does not show it. */
    public Integer code() {
        return code;
    }

    /** The error with [code], else Unknown. */
    public static CaptureError fromCode(Integer code) {
        for (CaptureError error : values()) {
            if (error.code != null && error.code.equals(code)) return error;
        }
        return Unknown;
    }

    public String getDescription() {
        return description;
    }
}

package io.unico.sdk.capture;

/** The selfie picture, as base64 JPEG. */
public class SelfieResult {
    private final String base64;

    public SelfieResult(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}

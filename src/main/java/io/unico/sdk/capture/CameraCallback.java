package io.unico.sdk.capture;

/** Told how the document camera ended: a picture, a cancel by the user, or the time running out. */
public interface CameraCallback {
    void onSuccess(CaptureResult result);

    void onCancel();

    void onTimeout();

    /** The document picture, as base64 JPEG. */
    final class CaptureResult {
        private final String base64;

        public CaptureResult(String base64) {
            this.base64 = base64;
        }

        public String getBase64() {
            return base64;
        }
    }
}

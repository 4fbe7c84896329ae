// Stand-in for CameraX (androidx.camera.core.ImageCaptureException, not served): a capture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}

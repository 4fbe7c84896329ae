// Stand-in for CameraX (androidx.camera.core.ImageCapture, not served): takePicture delivers one
// frame of the stand-in camera, on the given executor, once the use case is bound to a camera that
// streams. The builder's k(..) is the code's shrunk name of the capture mode, which changes nothing
// here, nor does the camera selector.
package androidx.camera.core;

import android.os.SystemClock;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    private ImageCapture() {
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        StandInCamera camera = getBoundCamera();
        if (camera == null || !camera.isStreaming()) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException("Not bound to a camera that is streaming")));
            return;
        }
        ImageProxy frame = new FrameProxy(
                new PlainFrame(DEFAULT_RESOLUTION, SystemClock.elapsedRealtimeNanos()), 0, () -> { });
        executor.execute(() -> callback.onCaptureSuccess(frame));
    }

    public static final class Builder {
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setCameraSelector(CameraSelector selector) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}

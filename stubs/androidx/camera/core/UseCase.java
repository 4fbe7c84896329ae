// Stand-in for CameraX (androidx.camera.core.UseCase, not served): the base of Preview,
// ImageAnalysis and ImageCapture. The stand-in camera it is bound to tells it when streaming
// starts and stops, and hands it each frame time while it streams.
package androidx.camera.core;

import android.util.Size;

public abstract class UseCase {

    /** Frame size of a use case that asks for none. */
    static final Size DEFAULT_RESOLUTION = new Size(640, 480);

    private volatile StandInCamera camera;

    StandInCamera getBoundCamera() {
        return camera;
    }

    void setBoundCamera(StandInCamera camera) {
        this.camera = camera;
    }

    void onStreamStarted() {
    }

    void onStreamStopped() {
    }

    /** Called on the camera's thread for each frame it produces while streaming. */
    void onFrame(long timestampNanos) {
    }
}

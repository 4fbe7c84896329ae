// Stand-in for CameraX (androidx.camera.core.Camera, not served): the camera that
// ProcessCameraProvider.bindToLifecycle bound the use cases to.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();
}

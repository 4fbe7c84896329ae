// Stand-in for CameraX (androidx.camera.core.CameraInfo, not served): the camera's lens facing
// (CameraSelector.LENS_FACING_FRONT or LENS_FACING_BACK).
package androidx.camera.core;

public interface CameraInfo {
    int getLensFacing();
}

// Stand-in for CameraX's Camera2CameraInfo (androidx.camera.camera2.interop.Camera2CameraInfo, not
// served): from(info) gives the camera2 view of a camera, getCameraCharacteristic(key) reads one
// of its characteristics, extractCameraCharacteristics(info) gives all of them. No camera2 device
// stands behind the stand-in camera, so extractCameraCharacteristics(..) has no
// CameraCharacteristics to give (null), and getCameraCharacteristic(..) gives what the stand-in
// camera states.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.StandInCamera;

public final class Camera2CameraInfo {

    private final StandInCamera camera;

    private Camera2CameraInfo(StandInCamera camera) {
        this.camera = camera;
    }

    public static Camera2CameraInfo from(CameraInfo info) {
        if (!(info instanceof StandInCamera)) {
            throw new IllegalArgumentException("Not a camera of the camera provider");
        }
        return new Camera2CameraInfo((StandInCamera) info);
    }

    public static CameraCharacteristics extractCameraCharacteristics(CameraInfo info) {
        from(info);
        return null;
    }

    public <T> T getCameraCharacteristic(CameraCharacteristics.Key<T> key) {
        return camera.getCharacteristic(key);
    }
}

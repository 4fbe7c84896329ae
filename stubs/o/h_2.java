// Stand-in for CameraX's Camera2CameraInfo (androidx.camera.camera2.interop.Camera2CameraInfo, not
// served), under the shrunk name the code uses: b(info) is from(info), c(key) is
// getCameraCharacteristic(key), a(info) is extractCameraCharacteristics(info). No camera2 device
// stands behind the stand-in camera, so a(..) has no CameraCharacteristics to give (null), and
// c(..) gives what the stand-in camera states.
package o;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.StandInCamera;

public final class h_2 {

    private final StandInCamera camera;

    private h_2(StandInCamera camera) {
        this.camera = camera;
    }

    public static h_2 b(CameraInfo info) {
        if (!(info instanceof StandInCamera)) {
            throw new IllegalArgumentException("Not a camera of the camera provider");
        }
        return new h_2((StandInCamera) info);
    }

    public static CameraCharacteristics a(CameraInfo info) {
        b(info);
        return null;
    }

    public <T> T c(CameraCharacteristics.Key<T> key) {
        return camera.getCharacteristic(key);
    }
}

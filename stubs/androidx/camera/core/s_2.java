// Stand-in for CameraX's CameraFilter (androidx.camera.core.CameraFilter, not served), under the
// shrunk name the code uses. b(..) is filter(..): it returns the cameras kept, in the order of
// preference. a() is getIdentifier(), whose default body is r_2.a(this).
package androidx.camera.core;

import androidx.camera.core.impl.b1_2;

import java.util.List;

public interface s_2 {

    List<CameraInfo> b(List<CameraInfo> cameraInfos);

    default b1_2 a() {
        return r_2.a(this);
    }
}

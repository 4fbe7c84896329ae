// Stand-in for CameraX's CameraFilter (androidx.camera.core.CameraFilter, not served).
// filter(..) returns the cameras kept, in the order of preference. getIdentifier() names the
// filter: every filter that does not name itself shares the one default identifier, DEFAULT_ID.
package androidx.camera.core;

import androidx.camera.core.impl.Identifier;

import java.util.List;

public interface CameraFilter {

    Identifier DEFAULT_ID = Identifier.create(new Object());

    List<CameraInfo> filter(List<CameraInfo> cameraInfos);

    default Identifier getIdentifier() {
        return DEFAULT_ID;
    }
}

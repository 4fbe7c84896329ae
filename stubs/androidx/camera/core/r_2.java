// Stand-in for CameraX (not served): the holder of CameraFilter's default method body (s_2.a(),
// getIdentifier), under the shrunk name the code uses. Every filter that does not name itself
// shares the one default identifier.
package androidx.camera.core;

import androidx.camera.core.impl.b1_2;

public final class r_2 {

    private static final b1_2 DEFAULT_ID = b1_2.create(new Object());

    private r_2() {
    }

    public static b1_2 a(s_2 filter) {
        return DEFAULT_ID;
    }
}

// Stand-in for ML Kit's FaceLandmark (com.google.mlkit.vision.face.FaceLandmark, not served),
// under the shrunk name the code uses: a() is getPosition(), the landmark's point in the image.
package f9;

import android.graphics.PointF;

public final class f_2 {

    private final int type;
    private final PointF position;

    public f_2(int type, PointF position) {
        this.type = type;
        this.position = position;
    }

    public int getLandmarkType() {
        return type;
    }

    public PointF a() {
        return position;
    }
}

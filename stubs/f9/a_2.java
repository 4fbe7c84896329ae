// Stand-in for ML Kit's Face (com.google.mlkit.vision.face.Face, not served), under the shrunk
// name the code uses: a face the detector found. f(type) is getLandmark(type) (4 left eye, 6 nose
// base, 10 right eye), null when the face has none of that type. c(), d(), e(), g(), h() and i()
// are the face's scores and head angles under their shrunk names, read as the callers read them.
package f9;

import java.util.List;

public final class a_2 {

    private final List<f_2> landmarks;
    private final float[] values;

    /** values: what c(), d(), e(), g(), h() and i() give, in that order. */
    public a_2(List<f_2> landmarks, float... values) {
        if (values.length != 6) throw new IllegalArgumentException("A face has six values");
        this.landmarks = landmarks;
        this.values = values.clone();
    }

    public f_2 f(int landmarkType) {
        for (f_2 landmark : landmarks) {
            if (landmark.getLandmarkType() == landmarkType) return landmark;
        }
        return null;
    }

    public float c() {
        return values[0];
    }

    public float d() {
        return values[1];
    }

    public float e() {
        return values[2];
    }

    public float g() {
        return values[3];
    }

    public float h() {
        return values[4];
    }

    public float i() {
        return values[5];
    }
}

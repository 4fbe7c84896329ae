// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit.vision.face.FaceDetectorOptions, not
// served), under the shrunk name the code uses; a_2 is its Builder: f sets the performance mode,
// d the landmark mode, c the classification mode, e the smallest face size (a share of the image
// width), b turns tracking on, a builds.
package f9;

public final class e_2 {

    final int performanceMode;
    final int landmarkMode;
    final int classificationMode;
    final float minFaceSize;
    final boolean tracking;

    private e_2(a_2 builder) {
        performanceMode = builder.performanceMode;
        landmarkMode = builder.landmarkMode;
        classificationMode = builder.classificationMode;
        minFaceSize = builder.minFaceSize;
        tracking = builder.tracking;
    }

    public static final class a_2 {
        private int performanceMode = 1;
        private int landmarkMode = 1;
        private int classificationMode = 1;
        private float minFaceSize = 0.1f;
        private boolean tracking;

        public a_2 f(int mode) {
            performanceMode = mode;
            return this;
        }

        public a_2 d(int mode) {
            landmarkMode = mode;
            return this;
        }

        public a_2 c(int mode) {
            classificationMode = mode;
            return this;
        }

        public a_2 e(float size) {
            if (size < 0f || size > 1f) throw new IllegalArgumentException("Face size must be in [0, 1]");
            minFaceSize = size;
            return this;
        }

        public a_2 b() {
            tracking = true;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}

// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit.vision.face.FaceDetectorOptions, not
// served) and its Builder: setPerformanceMode, setLandmarkMode and setClassificationMode set the
// modes, setMinFaceSize the smallest face size (a share of the image width), enableTracking turns
// tracking on, build builds.
package com.google.mlkit.vision.face;

public final class FaceDetectorOptions {

    final int performanceMode;
    final int landmarkMode;
    final int classificationMode;
    final float minFaceSize;
    final boolean tracking;

    private FaceDetectorOptions(Builder builder) {
        performanceMode = builder.performanceMode;
        landmarkMode = builder.landmarkMode;
        classificationMode = builder.classificationMode;
        minFaceSize = builder.minFaceSize;
        tracking = builder.tracking;
    }

    public static final class Builder {
        private int performanceMode = 1;
        private int landmarkMode = 1;
        private int classificationMode = 1;
        private float minFaceSize = 0.1f;
        private boolean tracking;

        public Builder setPerformanceMode(int mode) {
            performanceMode = mode;
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            landmarkMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            classificationMode = mode;
            return this;
        }

        public Builder setMinFaceSize(float size) {
            if (size < 0f || size > 1f) throw new IllegalArgumentException("Face size must be in [0, 1]");
            minFaceSize = size;
            return this;
        }

        public Builder enableTracking() {
            tracking = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}

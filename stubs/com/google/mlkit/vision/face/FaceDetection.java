// Stand-in for ML Kit's FaceDetection (com.google.mlkit.vision.face.FaceDetection, not served):
// getClient(options) gives a face detector with those options.
package com.google.mlkit.vision.face;

public final class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}

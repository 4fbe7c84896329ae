// Stand-in for ML Kit's Face (com.google.mlkit.vision.face.Face, not served): a face the detector
// found. getLandmark(type) gives the landmark of that type (FaceLandmark's types: 4 left eye,
// 6 nose base, 10 right eye), null when the face has none of that type. The head's Euler angles
// (getHeadEulerAngleX/Y/Z) and the classifier's probabilities (getLeftEyeOpenProbability,
// getRightEyeOpenProbability, getSmilingProbability) are the values the face was made with; the
// stand-in gives them as plain floats, never null.
package com.google.mlkit.vision.face;

import java.util.List;

public final class Face {

    private final List<FaceLandmark> landmarks;
    private final float[] values;

    /**
     * values: what getHeadEulerAngleX(), getHeadEulerAngleY(), getHeadEulerAngleZ(),
     * getLeftEyeOpenProbability(), getRightEyeOpenProbability() and getSmilingProbability() give,
     * in that order.
     */
    public Face(List<FaceLandmark> landmarks, float... values) {
        if (values.length != 6) throw new IllegalArgumentException("A face has six values");
        this.landmarks = landmarks;
        this.values = values.clone();
    }

    public FaceLandmark getLandmark(int landmarkType) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == landmarkType) return landmark;
        }
        return null;
    }

    public float getHeadEulerAngleX() {
        return values[0];
    }

    public float getHeadEulerAngleY() {
        return values[1];
    }

    public float getHeadEulerAngleZ() {
        return values[2];
    }

    public float getLeftEyeOpenProbability() {
        return values[3];
    }

    public float getRightEyeOpenProbability() {
        return values[4];
    }

    public float getSmilingProbability() {
        return values[5];
    }
}

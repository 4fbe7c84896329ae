// Stand-in for ML Kit's FaceLandmark (com.google.mlkit.vision.face.FaceLandmark, not served): a
// landmark of a face; getPosition() is its point in the image.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

public final class FaceLandmark {

    private final int type;
    private final PointF position;

    public FaceLandmark(int type, PointF position) {
        this.type = type;
        this.position = position;
    }

    public int getLandmarkType() {
        return type;
    }

    public PointF getPosition() {
        return position;
    }
}

package io.unico.sdk.capture;

import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

/**
 * Decides whether a detected face fits the selfie mask: both eyes and the nose are found, the
 * nose lies between the mask's top and bottom, the eyes' midpoint is within the oval's
 * horizontal radius of the frame's centre, and the eye distance suits the oval's width.
 */
public final class FaceValidator {
    private static final int LEFT_EYE = 4;
    private static final int NOSE_BASE = 6;
    private static final int RIGHT_EYE = 10;

    private final FrameGeometry geometry;
    private final CaptureStyle style;

    public FaceValidator(FrameGeometry geometry, CaptureStyle style) {
        this.geometry = geometry;
        this.style = style;
    }

    public boolean isFaceInFrame(Face face) {
        FaceLandmark leftEye = face.getLandmark(LEFT_EYE);
        FaceLandmark rightEye = face.getLandmark(RIGHT_EYE);
        FaceLandmark nose = face.getLandmark(NOSE_BASE);
        if (leftEye == null || rightEye == null || nose == null) {
            return false;
        }
        PointF left = leftEye.getPosition();
        PointF right = rightEye.getPosition();
        PointF noseBase = nose.getPosition();
        if (noseBase.y < geometry.maskTop || noseBase.y > geometry.maskBottom) {
            return false;
        }
        float radius = geometry.maskRadiusA;
        float centre = geometry.frameShortSide() / 2f;
        float midX = (left.x + right.x) / 2f;
        if (Math.abs(midX - centre) > radius) {
            return false;
        }
        // The eyes are about 0.4 of a face's width apart; a face filling the oval (2 radii wide)
        // has them about 0.8 radius apart. Half to twice that is accepted.
        float eyeDistance = (float) Math.hypot(left.x - right.x, left.y - right.y);
        return eyeDistance >= 0.4f * radius && eyeDistance <= 1.6f * radius;
    }
}

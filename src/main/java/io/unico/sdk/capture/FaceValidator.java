package io.unico.sdk.capture;

import android.graphics.PointF;

import f9.a_2;
import f9.f_2;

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

    public boolean isFaceInFrame(a_2 face) {
        f_2 leftEye = face.f(LEFT_EYE);
        f_2 rightEye = face.f(RIGHT_EYE);
        f_2 nose = face.f(NOSE_BASE);
        if (leftEye == null || rightEye == null || nose == null) {
            return false;
        }
        PointF left = leftEye.a();
        PointF right = rightEye.a();
        PointF noseBase = nose.a();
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

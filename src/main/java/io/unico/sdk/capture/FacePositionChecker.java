/*
 * Decides whether a detected ML Kit Face lies within a CaptureFrame's limits at an acceptable size
 * and eye level. The constructor fixes referenceY and boundary once from the frame. Each
 * checkAlignment call then recomputes the width bounds, reads the eye and nose landmarks, and maps
 * the eye positions through mapY and mapX. It tests horizontal limits, top margin, lowest
 * position, face width and eye level in that order. The static counters cursor and seedA are
 * shared by all instances and rewritten by the mapping calls.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;

public class FacePositionChecker {

    private static char seedChar;
    private static int seedA;
    private static long seedLong;
    private static int seedB;
    /**
     * Every update sets cursor or seedA to the other plus an odd constant, mod 128. Starting from
     * seedA 0 and cursor 85, cursor therefore stays odd and seedA stays even.
     */
    private static int cursor;
    // when true the landmark null checks are skipped
    private static boolean assertionsDisabled;

    static {
        cursor = 1;
        initConstants();
        int seed = seedA;
        int l = seed + 69;
        cursor = l % 128;
        // seedA is still 0 here, so l is 69, which is odd; the expression picks 46 and
        // assertionsDisabled becomes true.
        assertionsDisabled = (l % 2 == 0 ? 37 : 46) != 37;
        seed += 85;
        cursor = seed % 128;
        boolean t = (seed % 2 != 0);
    }

    private float smilingProbability = 0;
    private float leftEyeOpenProbability = 0;
    private float rightEyeOpenProbability = 0;
    private List<Float> leftEyeOpenHistory = new ArrayList<>();

    private float offsetY = 0;
    private float baseOffset = 0;
    /**
     * Half the view height divided by scale, e.g. 250 for height 1000 and scale 2; it is the
     * largest right-eye y that the strict check allows.
     */
    private float referenceY = 0;

    private CaptureFrame detector;
    private float scale = 1f;

    /**
     * On each checkAlignment call, both defaults are replaced by 18% and 33% of the dispatch
     * value.
     */
    private float threshold = 130F;
    private float maxThreshold = 240F;
    /**
     * A fifth of the gap between the frame's top and bottom limits, e.g. 100 for limits 100 and
     * 600.
     */
    private float boundary = 0;
    private final boolean useTolerance;

    public FacePositionChecker(CaptureFrame detector, boolean useTolerance) {
        this.detector = detector;
        this.referenceY = (detector.getViewHeight() / 2f) / detector.getScale();

        this.useTolerance = useTolerance;

        computeBoundary();
    }

    private void computeBoundary() {
        int c = seedA + 47;
        cursor = c % 128;
        boolean t = (c % 2 != 0);

        boundary = (detector.getBottomLimit() - detector.getTopLimit()) / 5f;
        int d = cursor + 29;
        seedA = d % 128;
        boolean alt = (d % 2 != 0);
    }

    static void initConstants() {
        seedChar = '\ubf84';
        seedB = 588803840;
        seedLong = -6617607543834165372L;
    }

    /**
     * Subtracts y times scale from the Float that CaptureFrame.dispatch returns for the detector,
     * e.g. 1000 - 100 * 2 = 800. Because cursor is odd, u is even and the first return is taken.
     */
    public float mapY(float y) {
        int t = cursor + 25;
        seedA = t % 128;
        boolean flag = (t % 2 != 0);

        CaptureFrame d = detector;
        Object[] call = new Object[]{d};
        float frameExtent = ((Float) CaptureFrame.dispatch(
                call,
                2054651894,
                -2054651894,
                System.identityHashCode(d))).floatValue();

        float result = frameExtent - y * detector.getScale();

        int u = cursor + 87;
        seedA = u % 128;
        if ((u % 2 != 0 ? 1 : 0) != 1) {
            return result;
        }
        Object arr = null;
        // forces a NullPointerException
        ((Object[]) arr)[0] = null;
        return result;
    }

    /**
     * Returns false at the first rule that fails and true only if all pass. The left eye-open
     * probability is appended to leftEyeOpenHistory on every call, even when the result is false.
     */
    public boolean checkAlignment(Face result) {

        CaptureFrame d1 = detector;
        Object[] call1 = new Object[]{d1};
        int h1 = System.identityHashCode(d1);
        Object frameExtent1 = CaptureFrame.dispatch(call1, 2054651894, -2054651894, h1);
        threshold = ((Float) frameExtent1).floatValue() * 0.18f;

        CaptureFrame d2 = detector;
        Object[] call2 = new Object[]{d2};
        int h2 = System.identityHashCode(d2);
        Object frameExtent2 = CaptureFrame.dispatch(call2, 2054651894, -2054651894, h2);
        maxThreshold = ((Float) frameExtent2).floatValue() * 0.33f;

        // ML Kit types 4, 10 and 6 are LEFT_EYE, RIGHT_EYE and NOSE_BASE; getLandmark yields null
        // for a landmark that was not detected.
        FaceLandmark leftEye = result.getLandmark(4);
        FaceLandmark rightEye = result.getLandmark(10);
        FaceLandmark nose = result.getLandmark(6);

        if (!assertionsDisabled && leftEye == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && rightEye == null) {
            throw new AssertionError();
        }

        // With assertionsDisabled true, a missing eye or nose passes the checks above and throws
        // NullPointerException at getPosition.
        leftEye.getPosition();
        rightEye.getPosition();
        PointF centerLeftEye = leftEye.getPosition();
        PointF centerRightEye = rightEye.getPosition();

        if (!assertionsDisabled && nose == null) {
            throw new AssertionError();
        }
        PointF centerNose = nose.getPosition();

        smilingProbability = result.getSmilingProbability();
        leftEyeOpenProbability = result.getLeftEyeOpenProbability();
        rightEyeOpenProbability = result.getRightEyeOpenProbability();
        leftEyeOpenHistory.add(Float.valueOf(leftEyeOpenProbability));

        // Image x goes through mapY and image y through mapX. After dividing by scale, boundTop
        // and boundBottom are the right and left eyes' raw y, and boundLeft is the dispatch value
        // over scale minus the right eye's x.
        float rightY = mapY(centerRightEye.x);
        float rightX = mapX(centerRightEye.y);

        float leftY = mapY(centerLeftEye.x);
        float leftX = mapX(centerLeftEye.y);

        offsetY = centerNose.y - rightX;

        float boundLeft = rightY / detector.getScale();
        float boundRight = leftY / detector.getScale();
        float boundTop = rightX / detector.getScale();
        float boundBottom = leftX / detector.getScale();
        // The dispatch value cancels, so faceWidth is the eyes' x distance times scale. For
        // example, eyes at 100 and 160 with scale 2 give 120, which fails when the dispatch value
        // is 1000 (threshold 180).
        float faceWidth = Math.abs(boundRight - boundLeft)
                * detector.getScale();

        // face outside the horizontal limits?
        if (boundLeft < detector.getLeftLimit() || boundRight > detector.getRightLimit()) {
            ViewConfiguration.getWindowTouchSlop();
            SystemClock.currentThreadTimeMillis();
            int c = cursor + 101;
            seedA = c % 128;
            boolean t = (c % 2 != 0);
            return false;
        }

        // too close to the top limit?
        if (boundTop < detector.getTopLimit() + boundary) {
            KeyEvent.keyCodeFromString("");
            ViewConfiguration.getKeyRepeatDelay();
            return false;
        }

        // too far down; the tolerant mode allows 20% of the reference beyond it
        boolean tooLow;
        // With referenceY 250, strict mode rejects boundTop above 250, while tolerant mode rejects
        // it only above 300.
        if (useTolerance) {
            tooLow = boundTop - referenceY * 0.2 > referenceY;
        } else {
            tooLow = boundTop > referenceY;
        }
        if (tooLow) {
            View.MeasureSpec.getMode(0);
            TextUtils.getOffsetAfter("", 0);
            return false;
        }

        if (faceWidth < threshold) {
            TextUtils.lastIndexOf("", '0', 0, 0);
            AudioTrack.getMinVolume();
            return false;
        }
        if (faceWidth > maxThreshold) {
            int v = seedA + 39;
            cursor = v % 128;
            boolean alt = (v % 2 != 0);
            TextUtils.getOffsetBefore("", 0);
            android.os.Process.getThreadPriority(0);
            return false;
        }

        // the eyes' heights must not differ by more than 30
        if (!(Math.abs(boundBottom - boundTop) > 30.0F) && !(Math.abs(boundTop - boundBottom) > 30.0F)) {
            return true;
        }
        Color.blue(0);
        AndroidCharacter.getMirror('0');
        return false;
    }

    /**
     * Scales x by the detector's scale; as in mapY, cursor is odd, so k is even and result is
     * returned.
     */
    public float mapX(float x) {
        int n = cursor + 39;
        seedA = n % 128;
        boolean flag = (n % 2 != 0);

        float result = x * detector.getScale();

        int k = cursor + 27;
        seedA = k % 128;
        if ((k % 2 != 0 ? 0 : 1) == 1) {
            return result;
        }
        Object[] empty = null;
        empty[0] = null;

        return result;
    }
}

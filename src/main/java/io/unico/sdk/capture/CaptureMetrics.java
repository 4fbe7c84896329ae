package io.unico.sdk.capture;

/**
 * The last selfie session's metrics: the face scores and the timings (millis) the selfie screen
 * reports when it hands its picture over.
 */
public final class CaptureMetrics {
    private static FaceScores faceScores;
    private static long detectionTimeMs;
    private static long totalTimeMs;
    private static long buttonTimeMs;

    private CaptureMetrics() {
    }

    public static synchronized void setFaceScores(FaceScores scores) {
        faceScores = scores;
    }

    /** detection: first frame to capture; total: screen start to first frame; button: first frame to detection start. */
    public static synchronized void setTimings(long detection, long total, long button) {
        detectionTimeMs = detection;
        totalTimeMs = total;
        buttonTimeMs = button;
    }

    public static synchronized FaceScores getFaceScores() {
        return faceScores;
    }

    public static synchronized long getDetectionTimeMs() {
        return detectionTimeMs;
    }

    public static synchronized long getTotalTimeMs() {
        return totalTimeMs;
    }

    public static synchronized long getButtonTimeMs() {
        return buttonTimeMs;
    }
}

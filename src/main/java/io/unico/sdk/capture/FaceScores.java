package io.unico.sdk.capture;

import java.util.List;

/**
 * The face detector's scores over a selfie session: how many faces scored low, and the three
 * scores it reads of each face (ML Kit's getHeadEulerAngleX(), getHeadEulerAngleZ() and
 * getHeadEulerAngleY()) with their times.
 */
public final class FaceScores {
    private final Integer lowScoreCount;
    private final List<TimedValue> scoresA;
    private final List<TimedValue> scoresB;
    private final List<TimedValue> scoresC;

    public FaceScores(Integer lowScoreCount, List<TimedValue> scoresA, List<TimedValue> scoresB,
            List<TimedValue> scoresC) {
        this.lowScoreCount = lowScoreCount;
        this.scoresA = scoresA;
        this.scoresB = scoresB;
        this.scoresC = scoresC;
    }

    public Integer getLowScoreCount() {
        return lowScoreCount;
    }

    public List<TimedValue> getScoresA() {
        return scoresA;
    }

    public List<TimedValue> getScoresB() {
        return scoresB;
    }

    public List<TimedValue> getScoresC() {
        return scoresC;
    }
}

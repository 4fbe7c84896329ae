package io.unico.sdk.capture;

import java.util.List;

/**
 * The face detector's scores over a selfie session: how many faces scored low, and the three
 * scores it reads of each face (ML Kit's getHeadEulerAngleX(), getHeadEulerAngleZ() and
 * getHeadEulerAngleY()) with their times.
 */
public final class FaceScores {
    private final Integer lowScoreCount;
    private final List<TimedValue> headEulerAnglesX;
    private final List<TimedValue> headEulerAnglesZ;
    private final List<TimedValue> headEulerAnglesY;

    public FaceScores(Integer lowScoreCount, List<TimedValue> headEulerAnglesX, List<TimedValue> headEulerAnglesZ,
            List<TimedValue> headEulerAnglesY) {
        this.lowScoreCount = lowScoreCount;
        this.headEulerAnglesX = headEulerAnglesX;
        this.headEulerAnglesZ = headEulerAnglesZ;
        this.headEulerAnglesY = headEulerAnglesY;
    }

    public Integer getLowScoreCount() {
        return lowScoreCount;
    }

    public List<TimedValue> getHeadEulerAnglesX() {
        return headEulerAnglesX;
    }

    public List<TimedValue> getHeadEulerAnglesZ() {
        return headEulerAnglesZ;
    }

    public List<TimedValue> getHeadEulerAnglesY() {
        return headEulerAnglesY;
    }
}

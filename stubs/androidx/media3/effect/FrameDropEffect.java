// Stand-in for Media3 (androidx.media3.effect.FrameDropEffect, not served): a video effect that
// drops frames down to a target frame rate.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class FrameDropEffect implements Effect {

    private final float targetFrameRate;

    private FrameDropEffect(float targetFrameRate) {
        this.targetFrameRate = targetFrameRate;
    }

    public static FrameDropEffect createDefaultFrameDropEffect(float targetFrameRate) {
        if (targetFrameRate <= 0) throw new IllegalArgumentException("Frame rate must be positive");
        return new FrameDropEffect(targetFrameRate);
    }

    public float getTargetFrameRate() {
        return targetFrameRate;
    }
}

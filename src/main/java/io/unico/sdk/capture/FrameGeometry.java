package io.unico.sdk.capture;

/**
 * Where the selfie mask lies. Screen sizes are in screen pixels; the mask's radii, top and
 * bottom are in the camera frame's pixels (SelfieXActivity.computeScale), and faceWidthRatio
 * turns frame pixels into screen pixels.
 */
public final class FrameGeometry {
    public final float screenWidth;
    public final float screenHeight;
    public final float faceWidthRatio;
    /** The oval's horizontal radius: a fifth of the frame's short side. */
    public final float maskRadiusA;
    /** Four times maskRadiusA. */
    public final float maskRadiusB;
    public final float maskBottom;
    public final float maskTop;

    public FrameGeometry(float screenWidth, float screenHeight, float faceWidthRatio, float maskRadiusA,
            float maskRadiusB, float maskBottom, float maskTop) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.faceWidthRatio = faceWidthRatio;
        this.maskRadiusA = maskRadiusA;
        this.maskRadiusB = maskRadiusB;
        this.maskBottom = maskBottom;
        this.maskTop = maskTop;
    }

    /** The frame's short side: maskRadiusA is a fifth of it. */
    public float frameShortSide() {
        return maskRadiusA * 5f;
    }
}

// Stand-in for CameraX (androidx.camera.core.ImageInfo, not served): a frame's metadata.
package androidx.camera.core;

public interface ImageInfo {
    /** Degrees the frame must be turned clockwise to stand upright. */
    int getRotationDegrees();
}

// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common.InputImage; ML Kit face
// detection is not served): fromMediaImage(image, rotationDegrees) is a camera frame with the
// degrees it must be turned.
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

public final class InputImage {

    private final Image image;
    private final int rotationDegrees;

    private InputImage(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Rotation must be 0, 90, 180 or 270: " + rotationDegrees);
        }
        int format = image.getFormat();
        if (format != ImageFormat.YUV_420_888 && format != ImageFormat.JPEG) {
            throw new IllegalArgumentException("Only YUV_420_888 and JPEG images are supported");
        }
        return new InputImage(image, rotationDegrees);
    }

    public Image getImage() {
        return image;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}

// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common.InputImage; ML Kit face
// detection is not served), under the shrunk name the code uses: b(image, rotation) is
// fromMediaImage(image, rotationDegrees), a camera frame with the degrees it must be turned.
package d9;

import android.graphics.ImageFormat;
import android.media.Image;

public final class a_2 {

    private final Image image;
    private final int rotationDegrees;

    private a_2(Image image, int rotationDegrees) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
    }

    public static a_2 b(Image image, int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Rotation must be 0, 90, 180 or 270: " + rotationDegrees);
        }
        int format = image.getFormat();
        if (format != ImageFormat.YUV_420_888 && format != ImageFormat.JPEG) {
            throw new IllegalArgumentException("Only YUV_420_888 and JPEG images are supported");
        }
        return new a_2(image, rotationDegrees);
    }

    public Image getImage() {
        return image;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}

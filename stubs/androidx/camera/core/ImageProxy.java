// Stand-in for CameraX (androidx.camera.core.ImageProxy, not served): a frame lent to the code,
// given back with close().
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {

    Image getImage();

    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    @Override
    void close();
}

// Stand-in for CameraX (androidx.camera.core.ImageProxy, not served): a frame lent to the code,
// given back with close(). g() and f() are the code's shrunk names of getWidth() and getHeight().
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {

    Image getImage();

    ImageInfo getImageInfo();

    int g();

    int f();

    @Override
    void close();
}

// Part of the CameraX stand-in (not served): the ImageProxy that lends a PlainFrame to the code.
// Closing it gives the frame back to the use case, which may then deliver the next one.
package androidx.camera.core;

import android.media.Image;

import java.util.concurrent.atomic.AtomicBoolean;

final class FrameProxy implements ImageProxy {

    private final Image image;
    private final int rotationDegrees;
    private final Runnable onClose;
    private final AtomicBoolean closed = new AtomicBoolean();

    FrameProxy(Image image, int rotationDegrees, Runnable onClose) {
        this.image = image;
        this.rotationDegrees = rotationDegrees;
        this.onClose = onClose;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public ImageInfo getImageInfo() {
        return () -> rotationDegrees;
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public void close() {
        if (closed.compareAndSet(false, true)) onClose.run();
    }
}

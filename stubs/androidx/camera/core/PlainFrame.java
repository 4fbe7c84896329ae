// Part of the CameraX stand-in (not served): the stand-in camera's frame, a plain mid-grey
// YUV_420_888 image of the requested size (Y, U and V all at 128), with planes of its own.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;

final class PlainFrame extends Image {

    static final int GREY = 128;

    private final int width;
    private final int height;
    private final long timestampNanos;
    private final Plane[] planes;

    PlainFrame(Size size, long timestampNanos) {
        this.width = size.getWidth();
        this.height = size.getHeight();
        this.timestampNanos = timestampNanos;
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        this.planes = new Plane[] {
                new PlainPlane(width, width * height),
                new PlainPlane(chromaWidth, chromaWidth * chromaHeight),
                new PlainPlane(chromaWidth, chromaWidth * chromaHeight)
        };
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestampNanos;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        if (!mIsImageValid) throw new IllegalStateException("Image is already closed");
        return planes.clone();
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }

    private static final class PlainPlane extends Plane {
        private final int rowStride;
        private final byte[] content;

        PlainPlane(int rowStride, int length) {
            this.rowStride = rowStride;
            this.content = new byte[length];
            Arrays.fill(content, (byte) GREY);
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            // An ImageReader image's plane hands back its one direct buffer and throws once the
            // image is closed. This stub wraps the array anew on each call, at position 0, and
            // still answers after close().
            return ByteBuffer.wrap(content);
        }
    }
}

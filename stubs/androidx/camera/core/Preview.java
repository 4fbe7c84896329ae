// Stand-in for CameraX (androidx.camera.core.Preview, not served): while the stand-in camera
// streams, its surface provider (a PreviewView's) is told the stream's size; when it stops, that
// the stream has gone.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {

    public interface SurfaceProvider {
        void onSurfaceRequested(Size resolution);

        void onSurfaceReleased();
    }

    private volatile SurfaceProvider surfaceProvider;
    private volatile boolean streaming;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        SurfaceProvider previous = surfaceProvider;
        if (previous != null && streaming) previous.onSurfaceReleased();
        surfaceProvider = provider;
        if (provider != null && streaming) provider.onSurfaceRequested(DEFAULT_RESOLUTION);
    }

    @Override
    void onStreamStarted() {
        streaming = true;
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) provider.onSurfaceRequested(DEFAULT_RESOLUTION);
    }

    @Override
    void onStreamStopped() {
        streaming = false;
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) provider.onSurfaceReleased();
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}

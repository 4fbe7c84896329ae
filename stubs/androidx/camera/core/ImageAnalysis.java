// Stand-in for CameraX (androidx.camera.core.ImageAnalysis, not served): hands the analyzer, on
// its executor, the stand-in camera's frames at the requested size. Keeping only the latest, a
// frame that comes while the analyzer still holds the previous one is dropped. The backpressure
// strategy, image queue depth, target rotation and camera selector change nothing here: the
// stand-in always keeps the latest frame, upright.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size resolution;
    private final AtomicBoolean frameLent = new AtomicBoolean();
    private volatile Executor executor;
    private volatile Analyzer analyzer;

    private ImageAnalysis(Size resolution) {
        this.resolution = resolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    void onFrame(long timestampNanos) {
        Executor target = executor;
        Analyzer receiver = analyzer;
        if (target == null || receiver == null || !frameLent.compareAndSet(false, true)) return;
        ImageProxy frame = new FrameProxy(new PlainFrame(resolution, timestampNanos), 0,
                () -> frameLent.set(false));
        target.execute(() -> receiver.analyze(frame));
    }

    public static final class Builder {
        private Size defaultResolution;
        private Size maxResolution;
        private Size targetResolution;

        public Builder setDefaultResolution(Size size) {
            defaultResolution = size;
            return this;
        }

        public Builder setMaxResolution(Size size) {
            maxResolution = size;
            return this;
        }

        public Builder setTargetResolution(Size size) {
            targetResolution = size;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setImageQueueDepth(int depth) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setCameraSelector(CameraSelector selector) {
            return this;
        }

        public ImageAnalysis build() {
            Size size = targetResolution != null ? targetResolution
                    : defaultResolution != null ? defaultResolution : DEFAULT_RESOLUTION;
            if (maxResolution != null && (long) size.getWidth() * size.getHeight()
                    > (long) maxResolution.getWidth() * maxResolution.getHeight()) {
                size = maxResolution;
            }
            return new ImageAnalysis(size);
        }
    }
}

// Part of the CameraX stand-in (not served): the stand-in device camera. Bound to a lifecycle by
// ProcessCameraProvider, it streams while the lifecycle is started: it tells its use cases, and
// on a thread of its own it hands each of them a frame time every FRAME_INTERVAL_MS. Its
// characteristics are those a camera without a camera2 device can state: lens facing,
// orientation and an external hardware level.
package androidx.camera.core;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInCamera implements Camera, CameraInfo {

    static final long FRAME_INTERVAL_MS = 66;

    private final int lensFacing;
    private final List<UseCase> useCases = new CopyOnWriteArrayList<>();
    private LifecycleOwner owner;
    private ScheduledExecutorService streamer;

    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            startStreaming();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopStreaming();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            unbindAll();
        }
    };

    public StandInCamera(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public int getLensFacing() {
        return lensFacing;
    }

    /** The value of a camera characteristic, or null where the stand-in has none. */
    @SuppressWarnings("unchecked")
    public <T> T getCharacteristic(CameraCharacteristics.Key<T> key) {
        if (key.equals(CameraCharacteristics.LENS_FACING)) return (T) Integer.valueOf(lensFacing);
        if (key.equals(CameraCharacteristics.SENSOR_ORIENTATION)) return (T) Integer.valueOf(0);
        if (key.equals(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)) {
            return (T) Integer.valueOf(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL);
        }
        return null;
    }

    /** Binds the use cases to this camera, streaming while the owner's lifecycle is started. */
    public synchronized void bind(LifecycleOwner lifecycleOwner, UseCase... cases) {
        if (owner != null && owner != lifecycleOwner) {
            throw new IllegalStateException("The camera is already bound to another lifecycle");
        }
        for (UseCase useCase : cases) {
            StandInCamera bound = useCase.getBoundCamera();
            if (bound != null && bound != this) {
                throw new IllegalStateException("A use case is already bound to another camera");
            }
        }
        for (UseCase useCase : cases) {
            if (useCases.contains(useCase)) continue;
            useCase.setBoundCamera(this);
            useCases.add(useCase);
            if (streamer != null) useCase.onStreamStarted();
        }
        if (owner == null) {
            owner = lifecycleOwner;
            owner.getLifecycle().addObserver(observer);
        }
    }

    public synchronized void unbindAll() {
        stopStreaming();
        for (UseCase useCase : useCases) useCase.setBoundCamera(null);
        useCases.clear();
        if (owner != null) {
            owner.getLifecycle().removeObserver(observer);
            owner = null;
        }
    }

    private synchronized void startStreaming() {
        if (streamer != null) return;
        streamer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in camera " + lensFacing);
            thread.setDaemon(true);
            return thread;
        });
        for (UseCase useCase : useCases) useCase.onStreamStarted();
        streamer.scheduleAtFixedRate(this::produceFrame, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopStreaming() {
        if (streamer == null) return;
        streamer.shutdownNow();
        streamer = null;
        for (UseCase useCase : useCases) useCase.onStreamStopped();
    }

    boolean isStreaming() {
        return streamer != null;
    }

    private void produceFrame() {
        long timestamp = SystemClock.elapsedRealtimeNanos();
        for (UseCase useCase : useCases) useCase.onFrame(timestamp);
    }
}

// Stand-in for CameraX (androidx.camera.lifecycle.ProcessCameraProvider, not served): the
// process-wide provider of the stand-in cameras, one back and one front. bindToLifecycle picks
// the first camera the selector accepts and binds the use cases to it, streaming while the
// lifecycle is started.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.StandInCamera;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {

    private static ProcessCameraProvider instance;

    private final List<StandInCamera> cameras = Arrays.asList(
            new StandInCamera(CameraSelector.LENS_FACING_BACK),
            new StandInCamera(CameraSelector.LENS_FACING_FRONT));

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        synchronized (ProcessCameraProvider.class) {
            if (instance == null) instance = new ProcessCameraProvider();
            return new DoneFuture<>(instance);
        }
    }

    public List<CameraInfo> getAvailableCameraInfos() {
        return new ArrayList<>(cameras);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        List<CameraInfo> accepted = selector.filter(getAvailableCameraInfos());
        if (accepted.isEmpty()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        StandInCamera camera = (StandInCamera) accepted.get(0);
        camera.bind(owner, useCases);
        return camera;
    }

    public void unbindAll() {
        for (StandInCamera camera : cameras) camera.unbindAll();
    }
}

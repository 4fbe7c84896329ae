// Stand-in for ML Kit's FaceDetector (com.google.mlkit.vision.face.FaceDetector, not served),
// under the shrunk name the code uses: i0(image) is process(image). The detection runs on a worker
// thread and completes a play-services Task with the faces found. No face model is served, so the
// stand-in finds none: the task completes with an empty list.
package f9;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import d9.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class d_2 {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in face detector");
        thread.setDaemon(true);
        return thread;
    });

    private final e_2 options;

    d_2(e_2 options) {
        this.options = options;
    }

    public Task<List<f9.a_2>> i0(a_2 image) {
        if (image == null) throw new IllegalArgumentException("No image to process");
        TaskCompletionSource<List<f9.a_2>> detection = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                detection.setResult(detect(image));
            } catch (RuntimeException e) {
                detection.setException(e);
            }
        });
        return detection.getTask();
    }

    private List<f9.a_2> detect(a_2 image) {
        return new ArrayList<>();
    }
}

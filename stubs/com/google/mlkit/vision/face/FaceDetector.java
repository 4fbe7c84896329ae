// Stand-in for ML Kit's FaceDetector (com.google.mlkit.vision.face.FaceDetector, not served):
// process(image) looks for faces in the image. The detection runs on a worker
// thread and completes a play-services Task with the faces found. No face model is served, so the
// stand-in finds none: the task completes with an empty list.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FaceDetector {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in face detector");
        thread.setDaemon(true);
        return thread;
    });

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        if (image == null) throw new IllegalArgumentException("No image to process");
        TaskCompletionSource<List<Face>> detection = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                detection.setResult(detect(image));
            } catch (RuntimeException e) {
                detection.setException(e);
            }
        });
        return detection.getTask();
    }

    private List<Face> detect(InputImage image) {
        return new ArrayList<>();
    }
}

/*
 * Base screen for CameraX capture that shows a layout, binds preview, still capture and frame
 * analysis to the activity lifecycle, and hands each analyzed frame to a subclass. Frames go from
 * FrameAnalyzer through forwardFrame to analyzeFrame, which calls the subclass's setAnalizy. Any
 * exception from that call becomes an error for the static errorListener, and the screen then
 * closes. previewView must be non-null when startCamera runs, because the preview surface is taken
 * from it.
 */
package com.privora.acessobio_android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.google.common.util.concurrent.ListenableFuture;

import io.unico.sdk.capture.CameraBioManager;
import io.unico.sdk.capture.CameraCallback;
import io.unico.sdk.capture.CameraSelectorFactory;
import io.unico.sdk.capture.CaptureError;
import io.unico.sdk.capture.CaptureErrorListener;
import io.unico.sdk.capture.SessionEvent;
import io.unico.sdk.capture.SessionTracker;

public abstract class CameraXBaseActivity extends AppCompatActivity {

    /**
     * Receives the error when a frame analysis throws, so it has to be set before frames arrive;
     * analyzeFrame calls it without a null check.
     */
    public static CaptureErrorListener errorListener;
    /** Told how the document camera ended (set by DocumentXActivity.setCameraBioManager). */
    public static CameraCallback cameraCallback;
    /** Told how the selfie camera ended (set by SelfieXActivity.setCameraBioManager). */
    public static CameraBioManager cameraBioManager;
    /** Whether setupLayout probes the view configuration before its first layout. */
    protected boolean layoutCheckEnabled = false;
    protected PreviewView previewView;
    protected boolean active = false;
    protected ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * Static entry that lets FrameAnalyzer reach the private analyzeFrame of the given activity.
     */
    public static void forwardFrame(CameraXBaseActivity activity, ImageProxy image) {
        activity.analyzeFrame(image);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each subclass gets the selfie layout unless it calls setContentView again after
        // super.onCreate.
        setContentView(R.layout.activity_camerax_selfie);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionTracker.track(SessionEvent.ACTIVITY_DESTROYED);
    }

    /**
     * Implemented by subclasses to process one frame; it runs on the main thread, and any
     * exception it throws ends the screen.
     */
    public abstract void setAnalizy(ImageProxy image);

    private void analyzeFrame(ImageProxy image) {
        try {
            setAnalizy(image);
        } catch (Exception e) {
            // A failing frame analysis is reported to the listener and closes the screen.
            CaptureError error = CaptureError.FRAME_ANALYSIS;
            errorListener.onError(new ErrorBio(error.getCode(), error.getDescription()));
            finish();
        }
    }

    /**
     * True for large and extra-large screens: the masked size class is compared against LARGE, so
     * small and normal screens give false.
     */
    protected boolean isLargeScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Only delegates to startCamera; lensFacing true means the front lens.
     */
    protected void bindCamera(ProcessCameraProvider cameraProvider, boolean lensFacing) {
        startCamera(cameraProvider, lensFacing);
    }

    protected void startCamera(ProcessCameraProvider cameraProvider, boolean lensFacing) {
        // 0 selects the front lens, 1 the back lens.
        int lens = 1;
        // For example, lensFacing true gives lens 0, so requireLensFacing picks the front camera.
        if (lensFacing) lens = 0;

        CameraSelector cameraSelector = CameraSelectorFactory.createCapture(lens);
        // Sizes are width by height, 720 x 1280, so analysis frames are portrait.
        int RESOLUTION_HEIGHT = 1280;
        int RESOLUTION_WIDTH = 720;
        // Default, maximum and target resolution are all pinned to one size. Strategy 0 keeps only
        // the latest frame, so frames that arrive while the main thread is busy are dropped.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setDefaultResolution(new Size(RESOLUTION_WIDTH, RESOLUTION_HEIGHT))
                        .setMaxResolution(new Size(RESOLUTION_WIDTH, RESOLUTION_HEIGHT))
                        .setTargetResolution(new Size(RESOLUTION_WIDTH, RESOLUTION_HEIGHT))
                        .setBackpressureStrategy(0)
                        .setCameraSelector(cameraSelector)
                        .setTargetRotation(0)
                        .build();
        // The analyzer runs on the main executor, so setAnalizy shares the UI thread with drawing.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), new FrameAnalyzer(this));
        Preview preview = new Preview.Builder()
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Capture mode 0 favours image quality over shutter latency.
        ImageCapture imageCapture =
                new ImageCapture.Builder()
                        .setCaptureMode(0)
                        .setCameraSelector(cameraSelector)
                        .build();
        // Binds all three use cases in one call with a fresh selector for the same lens, so the
        // camera starts and stops with this activity.
        cameraProvider.bindToLifecycle(this, new CameraSelector.Builder().requireLensFacing(lens).build(), imageCapture, imageAnalysis, preview);
        return;
    }

}

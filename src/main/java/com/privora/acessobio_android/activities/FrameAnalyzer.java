/*
 * Adapts a CameraXBaseActivity to CameraX's analyzer interface: each frame that CameraX delivers
 * goes to that activity's forwardFrame for its subclass to handle.
 */
package com.privora.acessobio_android.activities;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

public final class FrameAnalyzer implements ImageAnalysis.Analyzer {
    public final CameraXBaseActivity activity;

    public FrameAnalyzer(CameraXBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void analyze(ImageProxy image) {
        CameraXBaseActivity.forwardFrame(activity, image);
    }
}

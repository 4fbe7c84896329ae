/*
 * Callback interface that receives CaptureFrame objects through onFrame.
 */
package io.unico.sdk.capture;

public interface FrameListener {
    void onFrame(CaptureFrame frame);
}

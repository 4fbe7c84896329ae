/*
 * A callback that is handed a FrameConfig through its single onFrameConfig method.
 */
package io.unico.sdk.capture;

public interface FrameConfigListener {
    void onFrameConfig(FrameConfig name);
}

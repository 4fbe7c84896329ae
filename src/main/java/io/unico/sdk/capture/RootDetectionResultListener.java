/*
 * Callback that receives two integers for each result: a scene index and a reason.
 */
package io.unico.sdk.capture;

public interface RootDetectionResultListener {
    void onRootDetectionResultReceived(int sceneIndex, int reason);
}

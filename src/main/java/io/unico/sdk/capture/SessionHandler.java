/*
 * Callback that is handed a CaptureSession to act on and returns nothing.
 */
package io.unico.sdk.capture;

public interface SessionHandler {

    void handle(CaptureSession session);

}

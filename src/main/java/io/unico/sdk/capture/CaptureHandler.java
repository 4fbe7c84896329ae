/*
 * Receives surface-listener info and descendant-focusability info from capture code.
 */
package io.unico.sdk.capture;

public interface CaptureHandler {
    void handleSurfaceListener(SurfaceListenerInfo info);

    void handleDescendantFocusability(FocusabilityInfo info);
}

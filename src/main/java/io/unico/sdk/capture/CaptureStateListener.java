/*
 * Callback that receives a CaptureState together with a boxed Boolean flag on each notification.
 */
package io.unico.sdk.capture;

public interface CaptureStateListener {
   void onCaptureState(CaptureState state, Boolean flag);
}

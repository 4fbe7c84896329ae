/*
 * Callback with two hooks: one takes CaptureEvent objects, the other plain text messages.
 */
package io.unico.sdk.capture;

public interface CaptureEventListener {
   void onEvent(CaptureEvent event);

   void onMessage(String message);
}

/*
 * Callback pair for a selfie capture that delivers either SelfieData or an error message.
 */
package io.unico.sdk.capture;

public interface UnicoCheckCameraOpenerSelfie {

  void onSelfie(SelfieData data);

  void onError(String error);
}

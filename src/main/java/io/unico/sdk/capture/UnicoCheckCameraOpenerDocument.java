/*
 * Callbacks for a document capture: a result with type and image, an error, and a ready value.
 */
package io.unico.sdk.capture;

public interface UnicoCheckCameraOpenerDocument {

  void onResult(Integer type, String image);

  void onError(String error);

  void onReady(String value);
}

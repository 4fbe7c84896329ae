/*
 * Transform fixed to the type arguments CameraRequest and Boolean; it declares nothing else.
 */
package io.unico.sdk.capture;

public interface DocumentCameraOpener extends Transform<CameraRequest, Boolean> {
}

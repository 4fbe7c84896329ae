/*
 * Receives SDK, document, general and face detection callbacks, with two separate entry points
 * taking error callback info.
 */
package io.unico.sdk.capture;

public interface Handler {

	void onSdkCallback(SdkCallbackInfo sdkCallbackInfo);

	void onDocumentCallback(DocumentCallbackInfo documentCallbackInfo);

	void onGeneralCallback(GeneralCallbackInfo generalCallbackInfo);

	void onFaceDetectionCallback(FaceDetectionCallbackInfo faceDetectionCallbackInfo);

	void handleError(ErrorCallbackInfo errorCallbackInfo);

	void reportError(ErrorCallbackInfo errorCallbackInfo);
}

package io.unico.sdk.capture

/** The input of a [DocumentCameraOpener]: a request to open the camera. */
class CameraRequest

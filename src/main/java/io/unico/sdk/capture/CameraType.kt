package io.unico.sdk.capture

/** The camera the settings choose (CaptureSettings' "cameraType"); no value is named in this copy. */
enum class CameraType

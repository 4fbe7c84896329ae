package io.unico.sdk.capture

/** Opens the device camera for the capture; registered in the service locator by UnicoCheckLoader. */
class CameraOpenerService

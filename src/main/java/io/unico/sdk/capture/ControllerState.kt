package io.unico.sdk.capture

/** Named only as a type, by [CaptureController]; they use no members of it. */
class ControllerState

package io.unico.sdk.capture

// The listener that ListenerFactory looks up in the ServiceLocator and ListenerHolder keeps;
// its callers use it only as a type.
interface CaptureListener

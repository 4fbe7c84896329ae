package io.unico.sdk.capture

/** Creates capture sessions; [ConsentSessionProvider] passes the registered one to the [CaptureSession] it builds. */
interface SessionCreator

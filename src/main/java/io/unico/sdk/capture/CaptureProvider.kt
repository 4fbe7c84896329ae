package io.unico.sdk.capture

/** One of the parts [CaptureDependencies] holds; its callers only pass it on. */
interface CaptureProvider

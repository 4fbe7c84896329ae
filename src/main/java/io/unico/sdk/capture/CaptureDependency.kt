package io.unico.sdk.capture

/** A dependency registered for the capture screens; its callers only pass it on to what they build. */
interface CaptureDependency

package io.unico.sdk.capture

/** Registered by [CaptureModule] through [ListenerSupplier]; callers use no members of it. */
class IntentListener

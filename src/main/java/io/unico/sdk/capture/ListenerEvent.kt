package io.unico.sdk.capture

/** An event sent to the registered listeners. */
interface ListenerEvent

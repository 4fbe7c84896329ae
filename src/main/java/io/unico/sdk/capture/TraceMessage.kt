package io.unico.sdk.capture

/** The message a capture trace carries. */
interface TraceMessage

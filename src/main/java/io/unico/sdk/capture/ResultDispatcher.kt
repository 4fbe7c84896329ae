package io.unico.sdk.capture

/** Hands capture results back to the host through the SDK's [WorkDispatcher]. */
class ResultDispatcher(private val dispatcher: WorkDispatcher)

package io.unico.sdk.capture

/** The [WorkRunner] over the SDK's [WorkDispatcher]. */
class WorkRunnerImpl(private val dispatcher: WorkDispatcher) : WorkRunner

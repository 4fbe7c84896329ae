package io.unico.internal

import io.unico.liveness.sdk.core.Cancelable
import kotlinx.coroutines.Job

/** Wraps this [Job] as a [Cancelable] whose [Cancelable.cancel] cancels this job. */
fun Job.toCancelable(): Cancelable =
    object : Cancelable { override fun cancel() = this@toCancelable.cancel() }

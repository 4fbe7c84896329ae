package io.unico.internal

import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs [block] in [scope] and reports its result or failure to [listener] (failures as
 * [OzException]). The returned handle cancels the job.
 */
internal fun <T> launchCancelable(
    scope: CoroutineScope,
    block: suspend () -> T,
    listener: StatusListener<T>?
): Cancelable {
    val job: Job = scope.launch {
        val result = try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        result.fold(
            { listener?.onSuccess(it) },
            { listener?.onError(it as? OzException ?: OzException(it)) }
        )
    }
    return object : Cancelable {
        override fun cancel() = job.cancel()
    }
}

/** [launchCancelable] with this scope. */
internal fun <T> CoroutineScope.launchSuspendCoroutineCancelable(
    block: suspend () -> T,
    listener: StatusListener<T>?
): Cancelable = launchCancelable(this, block, listener)

/*
 * Runs the registered HostSetupFollowUp as a coroutine body that takes a CoroutineScope receiver.
 * invoke builds a fresh copy bound to the caller's continuation and starts it. invokeSuspend runs
 * the follow-up once, passing itself as the continuation, so the follow-up can suspend and later
 * resume this body.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The coroutine body that [HostSetupTask] launches beside the setup's completion. Its work is the
 * registered [HostSetupFollowUp]'s.
 */
internal class HostSetupFollowUpTask(
    private val controller: CaptureController,
    paramContinuation: Continuation<in HostSetupFollowUpTask>?
) : SuspendLambda(2, paramContinuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        HostSetupFollowUpTask(controller, completion as Continuation<in HostSetupFollowUpTask>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope, p2 as Continuation<*>) as HostSetupFollowUpTask).invokeSuspend(kotlin.Result.success(Unit))

    public override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        result.getOrThrow()
        // A resume after the follow-up suspended lands here and ends the body with Unit instead of
        // running the work a second time.
        if (started) return Unit
        // Set before the call, so a resume that arrives while run is suspended already sees the
        // flag.
        started = true
        return CaptureController.part(HostSetupFollowUp::class.java).run(controller, this)
    }

    private var started = false
}

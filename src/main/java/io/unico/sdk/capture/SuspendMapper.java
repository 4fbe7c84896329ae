/*
 * Generic suspending function from input P to result R, delivered through a continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface SuspendMapper<P, R> {
   Object apply(P input, Continuation<? super R> continuation);
}

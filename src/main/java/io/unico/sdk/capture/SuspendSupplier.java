/*
 * Generic suspending supplier of R, delivered through a Kotlin continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface SuspendSupplier<R> {
   Object get(Continuation<? super R> continuation);
}

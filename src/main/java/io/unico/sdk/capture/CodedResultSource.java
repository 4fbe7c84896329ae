/*
 * Suspending source whose fetch yields a CodedResult through a Kotlin continuation, returning the
 * result or the suspension marker.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface CodedResultSource {
   Object fetch(Continuation<? super CodedResult> continuation);
}

/*
 * Suspending source whose fetch yields a ProgressConfig through a Kotlin continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ProgressConfigSource {
   Object fetch(Continuation<? super ProgressConfig> continuation);
}

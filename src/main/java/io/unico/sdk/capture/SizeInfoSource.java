/*
 * Suspending source whose fetch yields a SizeInfo through a Kotlin continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface SizeInfoSource {
   Object fetch(Continuation<? super SizeInfo> continuation);
}

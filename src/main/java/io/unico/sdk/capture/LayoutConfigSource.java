/*
 * Suspending source whose fetch yields a LayoutConfig through a Kotlin continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface LayoutConfigSource {
   Object fetch(Continuation<? super LayoutConfig> continuation);
}

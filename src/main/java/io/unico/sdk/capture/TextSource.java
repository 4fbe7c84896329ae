/*
 * Text source with a direct read through current and a suspending load through a continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface TextSource {
   String current();

   Object load(Continuation<? super String> continuation);
}

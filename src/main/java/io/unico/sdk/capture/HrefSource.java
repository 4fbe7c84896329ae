/*
 * Suspending source with two reads, an HrefInfo and a String, each delivered through a
 * continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface HrefSource {
   Object fetchHref(Continuation<? super HrefInfo> continuation);

   Object fetchText(Continuation<? super String> continuation);
}

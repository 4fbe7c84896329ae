/*
 * Suspending fetch of a ResultCount, exposed to Java through a Continuation parameter.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ResultCountFetcher {
  Object fetchCount(Continuation<? super ResultCount> continuation);
}

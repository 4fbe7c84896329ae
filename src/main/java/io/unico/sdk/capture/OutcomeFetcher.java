/*
 * Suspending fetch of an Outcome of Item, selected by process, node href and span path strings.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface OutcomeFetcher {

  Object fetchOutcome(String process, String nodeHref, String spanOnePath, Continuation<? super Outcome<Item>> $completion);
}

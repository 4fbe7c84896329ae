/*
 * Two suspending fetches that Java sees as Continuation-taking methods: one for a NodeHref and one
 * for a name string.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface NodeHrefFetcher {
  Object fetchNodeHref(Continuation<? super NodeHref> continuation);
  Object fetchName(Continuation<? super String> continuation);
}

/*
 * Suspendable fetch of a URL, resumed through the Kotlin continuation with a FetchResult of
 * FetchedContent.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface Fetcher {
    Object fetch(String url, Continuation<? super FetchResult<FetchedContent>> continuation);
}

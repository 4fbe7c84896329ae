/*
 * Declares a load callable as a Kotlin suspend function, taking a request and a Continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ItemLoader {
	Object load(LoadRequest request, Continuation<? super LoadResult<LoadedItem>> continuation);
}

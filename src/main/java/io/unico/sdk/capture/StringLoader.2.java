package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface StringLoader {
	Object load(LoadRequest request, Continuation<? super LoadResult<String>> continuation);
}

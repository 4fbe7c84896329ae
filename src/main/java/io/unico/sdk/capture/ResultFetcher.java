package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ResultFetcher {
    Object fetch(String str, Continuation<? super Outcome<FetchResponse>> continuation);
}

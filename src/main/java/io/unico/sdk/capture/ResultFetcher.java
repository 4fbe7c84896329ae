package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ResultFetcher {
    Object fetch(String str, Continuation<? super Outcome<FetchResponse>> continuation);

    /** Fetches for a tenant in an environment with the transmission in Base64 ({@link ResultForwardingRequester}). */
    Object fetch(String tenantId, String transmissionBase64, String environment,
            Continuation<? super FetchResult<?>> continuation);
}

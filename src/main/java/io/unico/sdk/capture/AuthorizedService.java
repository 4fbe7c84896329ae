/*
 * Suspending Kotlin-style call that fetches an ApiResponse of FetchResult for an authorization
 * value and app id.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface AuthorizedService {

    Object fetch(String authorization,
                String appId,
                Continuation<? super ApiResponse<FetchResult>> $completion);
}

/*
 * Suspending Kotlin-style call that submits a string map as a body and yields an ApiResponse of
 * SubmitResult.
 */
package io.unico.sdk.capture;

import java.util.Map;

import kotlin.coroutines.Continuation;

public interface FormService {
    Object submit(
            Map<String, String> body,
            Continuation<? super ApiResponse<SubmitResult>> $completion);
}

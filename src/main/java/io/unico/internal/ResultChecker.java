package io.unico.internal;

/**
 * Bridge to Kotlin's internal {@code kotlin.ResultKt.throwOnFailure}, which the coroutine state
 * machines call on the value they resume with: rethrows the exception of a failed Result.
 */
public final class ResultChecker {
    private ResultChecker() {
    }

    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}

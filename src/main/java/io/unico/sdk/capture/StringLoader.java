package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

/**
 * Kotlin suspending loader as Java sees it: a string goes in, and an Outcome of LoadedData comes
 * out through the continuation.
 */
public interface StringLoader {
    Object load(String input, Continuation<? super Outcome<LoadedData>> continuation);
}

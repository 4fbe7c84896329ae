/*
 * Suspending loader: load delivers a CaptureStatus through the supplied Kotlin Continuation.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface StatusLoader {
    Object load(Continuation<? super CaptureStatus> continuation);
}

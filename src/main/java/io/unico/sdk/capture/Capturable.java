/*
 * Declares a coroutine-style capture that delivers its R result through the Kotlin continuation
 * passed in.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface Capturable<R> {
    public Object capture(Continuation<? super R> p0);
}

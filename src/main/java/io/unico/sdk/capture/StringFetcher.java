/*
 * Fetches a String asynchronously, delivering it through the Kotlin continuation passed in.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface StringFetcher {
    public Object fetch(Continuation<? super String> p0);
}

/*
 * Loads a String through a Kotlin suspend call, and the continuation receives the result.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface StringProvider {

    Object loadString(Continuation<? super String> continuation);
}

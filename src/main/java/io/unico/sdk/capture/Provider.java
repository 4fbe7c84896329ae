/*
 * Supplies a value either directly through provide or through a suspend call resumed with an
 * AsyncProvidedValue.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface Provider {
    ProvidedValue provide();

    Object provideAsync(Continuation<? super AsyncProvidedValue> continuation);
}

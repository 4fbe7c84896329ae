/*
 * Supplies a boxed Double through get; the boxed type lets callers receive null.
 */
package io.unico.sdk.capture;

public interface DoubleProvider {
    public Double get();
}

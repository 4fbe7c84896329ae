/*
 * Specializes ValueSource to Double values, adding no members of its own.
 */
package io.unico.sdk.capture;

public interface DoubleValueSource extends ValueSource<Double> {
}

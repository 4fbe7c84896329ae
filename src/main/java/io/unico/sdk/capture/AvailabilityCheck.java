/*
 * A single query through which an implementation reports whether something is available.
 */
package io.unico.sdk.capture;

public interface AvailabilityCheck {
    boolean isAvailable();
}

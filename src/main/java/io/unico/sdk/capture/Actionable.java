/*
 * Declares one query that reports whether the implementer is currently enabled.
 */
package io.unico.sdk.capture;

public interface Actionable {

  boolean isEnabled();
}

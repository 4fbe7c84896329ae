/*
 * Declares one query reporting whether an implementor is enabled.
 */
package io.unico.sdk.capture;

public interface Enableable {

	boolean isEnabled();
}

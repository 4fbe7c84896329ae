/*
 * Declares one query reporting whether an implementor is in a checked state.
 */
package io.unico.sdk.capture;

public interface Checkable {
	boolean isChecked();
}

/*
 * Declares one query reporting whether an implementor has finished.
 */
package io.unico.sdk.capture;

public interface Finishable {

	boolean isDone();
}

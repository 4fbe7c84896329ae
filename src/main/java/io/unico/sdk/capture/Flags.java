/*
 * Declares three independent Boolean queries that an implementor answers.
 */
package io.unico.sdk.capture;

public interface Flags {

	boolean isFirst();

	boolean isSecond();

	boolean isThird();
}

/*
 * Holds a single mutable int that callers read and write directly.
 */
package io.unico.sdk.capture;

public class Counter {
	public int value;
}

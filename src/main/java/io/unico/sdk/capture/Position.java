/*
 * Groups two chars and two ints as public mutable fields for direct use.
 */
package io.unico.sdk.capture;

public class Position {
	public char character;
	public char separator;
	public int line;
	public int count;
}

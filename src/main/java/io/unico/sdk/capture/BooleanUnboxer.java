/*
 * Converts a possibly null Boolean to a primitive, treating null as false.
 */
package io.unico.sdk.capture;

public final class BooleanUnboxer {
	public static final boolean unbox(Boolean what) {
		return what != null ? (what).booleanValue() : false;
	}
}

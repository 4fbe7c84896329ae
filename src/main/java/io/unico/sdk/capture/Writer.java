/*
 * Declares two operations that each take a key, an int index and a value.
 */
package io.unico.sdk.capture;

public interface Writer {

	void store(String key, int index, Object value);

	void set(String key, int index, Object value);
}

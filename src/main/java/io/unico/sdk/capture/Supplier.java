/*
 * Declares a generic no-argument producer of a value of type R.
 */
package io.unico.sdk.capture;

public interface Supplier<R> {

	R get();
}

/*
 * Supplies a ProvidedItem on demand through one no-argument getter.
 */
package io.unico.sdk.capture;

public interface ItemProvider {

	ProvidedItem get();
}

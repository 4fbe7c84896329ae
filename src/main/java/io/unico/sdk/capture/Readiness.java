/*
 * Exposes one boolean query, isReady, as a primitive boolean that cannot be null.
 */
package io.unico.sdk.capture;

public interface Readiness {
   public boolean isReady();
}

/*
 * Declares one query that reports whether the implementer has finished loading.
 */
package io.unico.sdk.capture;

public interface Loadable {

  boolean isLoaded();
}

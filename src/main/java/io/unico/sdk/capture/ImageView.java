/*
 * Declares a single no-argument release call for implementers to provide.
 */
package io.unico.sdk.capture;

public interface ImageView {
  void release();
}

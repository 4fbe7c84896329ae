/*
 * Reports through a single boolean query whether the implementation is currently active.
 */
package io.unico.sdk.capture;

public interface Toggle {

    boolean isActive();

}

/*
 * Listener fixed to FocusTarget values; it declares no members of its own.
 */
package io.unico.sdk.capture;

public interface FocusTargetListener extends Listener<FocusTarget> {
}

/*
 * Result listener whose result type is StartResult.
 */
package io.unico.sdk.capture;

public interface StartListener extends ResultListener<StartResult> {
}

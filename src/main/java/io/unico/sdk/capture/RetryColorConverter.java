/*
 * Raw, non-generic extension of Converter that declares no members of its own.
 */
package io.unico.sdk.capture;

public interface RetryColorConverter extends Converter {
}

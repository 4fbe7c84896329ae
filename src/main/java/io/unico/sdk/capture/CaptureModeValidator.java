/*
 * Specializes Validator with CaptureMode and Boolean type arguments, adding no members of its own.
 */
package io.unico.sdk.capture;

public interface CaptureModeValidator extends Validator<CaptureMode, Boolean> {
}

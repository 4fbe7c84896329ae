/*
 * Specializes Validator with String and Boolean type arguments, adding no members of its own.
 */
package io.unico.sdk.capture;

public interface StringValidator extends Validator<String, Boolean> {
}

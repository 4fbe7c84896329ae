/*
 * Specializes Mapper to turn a String into a Boolean.
 */
package io.unico.sdk.capture;

public interface StringToBooleanMapper extends Mapper<String, Boolean> {
}

/*
 * Marks the Mapper specialization that takes a Boolean and yields a Boolean.
 */
package io.unico.sdk.capture;

public interface BooleanMapper extends Mapper<Boolean, Boolean> {
}

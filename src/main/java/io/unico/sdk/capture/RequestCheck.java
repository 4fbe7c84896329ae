/*
 * A Mapper from a CheckRequest to a Boolean.
 */
package io.unico.sdk.capture;

public interface RequestCheck extends Mapper<CheckRequest, Boolean> {
}

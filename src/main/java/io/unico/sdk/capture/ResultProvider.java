/*
 * A Mapper from a Boolean to a CheckResult.
 */
package io.unico.sdk.capture;

public interface ResultProvider extends Mapper<Boolean, CheckResult> {
}

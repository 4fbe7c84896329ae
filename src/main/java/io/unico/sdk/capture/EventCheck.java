/*
 * A UseCase whose input is a CaptureEvent and whose output is a Boolean.
 */
package io.unico.sdk.capture;

public interface EventCheck extends UseCase<CaptureEvent, Boolean> {
}

/*
 * A UseCase that maps a CapturePayload to a Boolean.
 */
package io.unico.sdk.capture;

public interface PayloadCheck extends UseCase<CapturePayload, Boolean> {
}

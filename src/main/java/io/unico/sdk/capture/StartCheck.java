/*
 * A UseCase that maps StartParams to a Boolean.
 */
package io.unico.sdk.capture;

public interface StartCheck extends UseCase<StartParams, Boolean> {
}

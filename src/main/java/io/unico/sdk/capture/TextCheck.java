/*
 * A UseCase that maps a String to a Boolean.
 */
package io.unico.sdk.capture;

public interface TextCheck extends UseCase<String, Boolean> {
}

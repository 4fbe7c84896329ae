/*
 * Handler that takes MoveParams and yields a Boolean result.
 */
package io.unico.sdk.capture;

public interface MoveHandler extends TypedHandler<MoveParams, Boolean> {
}

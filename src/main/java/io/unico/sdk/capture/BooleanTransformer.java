/*
 * Fixes Transformer's types so that a TransformInput maps to a Boolean result, adding no members
 * of its own.
 */
package io.unico.sdk.capture;

public interface BooleanTransformer extends Transformer<TransformInput, Boolean> {
}

/*
 * Adds nothing to BaseContract; implementers only meet BaseContract's own requirements.
 */
package io.unico.sdk.capture;

public interface ExtendedContract extends BaseContract {
}

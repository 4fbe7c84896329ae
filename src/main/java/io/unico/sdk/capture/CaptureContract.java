/*
 * Narrows BaseContract to a distinct type without adding any members of its own.
 */
package io.unico.sdk.capture;

public interface CaptureContract extends BaseContract {
}

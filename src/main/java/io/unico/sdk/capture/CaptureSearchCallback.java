/*
 * Callback that takes SearchParams and yields a Boolean result.
 */
package io.unico.sdk.capture;

public interface CaptureSearchCallback extends TypedCallback<SearchParams, Boolean> {
}

/*
 * Callback that takes ThawParams and yields an untyped Object result.
 */
package io.unico.sdk.capture;

public interface ThawCallback extends TypedCallback<ThawParams, Object> {
}

/*
 * A String store; the default put stores values as String.valueOf text and passes null through as
 * null.
 */
package io.unico.sdk.capture;

public interface KeyValueStore {
    String get(String key);

    void put(String domain, String timeUnit);

    default void put(String key, Object value) {
        put(key, value == null ? null : String.valueOf(value));
    }
}

package io.unico.sdk.capture;

/**
 * get reads a string by key, and put takes two strings.
 */
public interface KeyValueStore {
    String get(String key);

    void put(String domain, String timeUnit);
}

package io.unico.sdk.capture;

import java.util.Map;

/**
 * Supplies a string-to-string map and a single string on request.
 */
public interface StringMapProvider {
    Map<String, String> getMap();

    String getString();
}
